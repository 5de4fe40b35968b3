package vn.edu.lorvatro.gnuhvn.cet.model.da;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Bộ quản lý chứng chỉ sử dụng phần mềm.
 */
public class LicenseManager {
	
	/**
	 * Tạo 1 file chứa thông tin ID của phần mềm.
	 * File được khởi tạo phải là id.ceta.
	 * File được tạo là 1 file văn bản có nội dung gồm ID của phần mềm
	 * trên máy tính đang chạy
	 * @throws FileNotFoundException
	 */
	public static void createIDFile() throws FileNotFoundException {
		// The ID is the MD5 hex of the current time plus a random number below 10000, written as
		// the first line of id.ceta in the working directory; throws when that file cannot be
		// created.
		File idFile = new File("id.ceta");
		Date date = new Date();
		Random generator = new Random();
		int number = generator.nextInt(10000);
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-M-yyyy hh:mm:ss");
		String idString = DigestUtils.md5Hex(dateFormatter.format(date) + number);
		PrintWriter writer = new PrintWriter(idFile);
		writer.write(idString + "\n");
		writer.flush();
		writer.close();
	}
	
	/**
	 * Trả về ID của phần mềm hiện tại đang chạy trên máy tính
	 * @return ID Phần mềm đang chạy của máy tính
	 */
	public static String getID() {
		// Returns the first line of id.ceta, or "" when the file is absent.
		String result = "";
		File idFile = new File("id.ceta");
		try {
			Scanner scanner = new Scanner(idFile);
			result = scanner.nextLine();
		} catch (FileNotFoundException e) {
			return "";
		}
		return result;
	}
	
	/**
	 * Kiểm tra sự chính xác của mã bản quyền.
	 * Mã 48 chữ, gồm :
	 * 32 chữ đầu tiên : chứng chỉ phần mềm
	 * 8 chữ tiếp : Năm sử dụng phầm mềm. 18111992 là sử dụng full hay trọn đời
	 * 8 chữ cuối : CRC Checker - số để kiểm tra sự chính xác của chứng chỉ
	 */
	public static boolean checkLicense(String license) {
		// Only the length and the CRC tail are checked here; the middle 8 characters are not
		// covered by the checksum.
		if (license.length() != 48) return false;
		String head = license.substring(0, 32);
		String tail = license.substring(40, 48);
		byte[] headBytes = head.getBytes();
		Checksum checker = new CRC32();
		checker.update(headBytes, 0, headBytes.length);
		long result = checker.getValue();
		// The tail is compared with lowercase hex, so an uppercase tail never matches.
		String newTail = Long.toHexString(result);
		if (newTail.compareTo(tail) == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Kiểm tra file chứng chỉ có nằm trong thư mục của phần mềm hay không
	 * và chứng chỉ có bị máy chủ từ chối hay không.
	 * Nếu không kết nối được mạng Internet thì chỉ kiểm tra sự tồn tại của file.
	 */
	public static boolean checkLicenseFile() {
		File licenseFile = new File("license.ceta");
		// Only a server answer of -1 fails here; 0 and a connection error (-2) still pass when the
		// file exists.
		if (licenseFile.exists() && checkLicenseOnline() != -1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Tạo ra chứng chỉ.
	 * Người dùng đăng kí bản quyền sẽ nhận dc email và chứng chỉ để sử dụng phần mềm
	 * trọn đời. Họ sẽ tạo chứng chỉ, dựa trên email và chứng chỉ mà họ đã nhận được
	 * để tạo file chứng chỉ trên.
	 * @param email Thư điện tử
	 * @param license Chứng chỉ người dùng kích hoạt phần mềm
	 * @throws FileNotFoundException
	 */
	public static void createLicenseFile(String email, String license) throws FileNotFoundException {
		File file = new File("license.ceta");
		PrintWriter writer = new PrintWriter(file);
		writer.write(email + "\n");
		writer.write(license + "\n");
		writer.close();
	}
	
	/**
	 * Kiểm tra phần mềm đang chạy là bản full hay bản Trial
	 */
	public static boolean isFullLicense() {
		File licenseFile = new File("license.ceta");
		if (licenseFile.exists()) {
			Scanner scanner;
			try {
				/* Đọc dòng 1 - email */
				scanner = new Scanner(licenseFile);
				scanner.nextLine();
				/* Dòng thứ 2 - charge phần mềm */
				String license = scanner.nextLine();
				// The server answer decides first: 1 is full, -2 is not. For 0 and -1 the local
				// check decides, which needs a valid CRC and "18111992" in characters 32 to 39.
				int check = checkLicenseOnline();
				if (check == 1) {
					return true;
				} else if (check == -2) {
					return false;
				} else {
					if (checkLicense(license) == true) {
						if (license.substring(32, 40).equals("18111992")) {
							return true;
						}
					}
					return false;
				}
			} catch (FileNotFoundException e) {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static String getLicense() {
		File licenseFile = new File("license.ceta");
		if (licenseFile.exists()) {
			Scanner scanner;
			try {
				scanner = new Scanner(licenseFile);
				scanner.nextLine();
				String license = scanner.nextLine();
				return license;
			} catch (FileNotFoundException e) {
				return "";
			}
		} else {
			return "";
		}
	}
	
	public static String getEmail() {
		File licenseFile = new File("license.ceta");
		if (licenseFile.exists()) {
			Scanner scanner;
			try {
				scanner = new Scanner(licenseFile);
				String email = scanner.nextLine();
				scanner.nextLine();
				return email;
			} catch (FileNotFoundException e) {
				return "";
			}
		} else {
			return "";
		}
	}
	
	/**
	 * Kiểm tra trên trang chủ !
	 * @return 1 nếu hợp lệ, 0 nếu máy chủ trả về 0, -1 nếu bị từ chối, -2 nếu lỗi kết nối
	 */
	public static int checkLicenseOnline() {
		// Missing files yield empty strings, which are still sent; each value is URL-encoded as a
		// query parameter.
		String appid = getID();
		String license = getLicense();
		String email = getEmail();
		
		try {
			URL url = new URL("http://license.example/check_license.php?license="
					+ URLEncoder.encode(license, "UTF-8")
					+ "&email=" + URLEncoder.encode(email, "UTF-8")
					+ "&appid=" + URLEncoder.encode(appid, "UTF-8"));
			URLConnection connection = url.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String content = br.readLine();
			// Only the first line of the reply counts: "1" gives 1, "0" gives 0, anything else -1.
			// Any exception, including an empty reply, gives -2.
			if (content.equals("1")) return 1;
			if (content.equals("0")) return 0;
			else return -1;
		} catch (Exception e) {
			return -2;
		}
	}
}
