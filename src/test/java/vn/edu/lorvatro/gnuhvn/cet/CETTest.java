/*
 * Launches the application with no identity or license file present and drives the activation
 * window the way a user would, using AssertJ Swing. setUp deletes both files and creates a robot
 * over a fresh AWT hierarchy, and tearDown disposes whatever that robot opened. The single test
 * checks the form of the generated ID and opens the frame. It then submits four input pairs, from
 * empty to well-formed, and expects one error label for each. Finally it checks that no license
 * file was written.
 */
package vn.edu.lorvatro.gnuhvn.cet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.core.matcher.JLabelMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vn.edu.lorvatro.gnuhvn.cet.model.da.LicenseManager;
import vn.edu.lorvatro.gnuhvn.cet.view.RegisterFrame;

/**
 * Khởi động khi chưa có bản quyền: cửa sổ kích hoạt và các kiểm tra của nó.
 */
public class CETTest {

	private Robot robot;

	@Before
	public void setUp() {
		// Both paths are relative, so they resolve against the working directory; File.delete just
		// returns false when a file is absent.
		new File("id.ceta").delete();
		new File("license.ceta").delete();
		robot = BasicRobot.robotWithNewAwtHierarchy();
	}

	@After
	public void tearDown() {
		robot.cleanUp();
	}

	@Test
	public void khoiDongChuaCoBanQuyen() {
		// main runs on the event dispatch thread through GuiActionRunner, so any Swing work it
		// does happens on the correct thread.
		GuiActionRunner.execute(() -> CET.main(new String[0]));

		// Only the form of the ID is checked: exactly 32 lowercase hexadecimal characters.
		assertTrue(LicenseManager.getID().matches("[0-9a-f]{32}"));
		FrameFixture frame = WindowFinder.findFrame(RegisterFrame.class).using(robot);
		frame.requireTitle("Kích hoạt ứng dụng");

		JTextComponentFixture email = oNhap(frame, 1);
		JTextComponentFixture maKichHoat = oNhap(frame, 3);
		char[] maSai = new char[48];
		Arrays.fill(maSai, '0');
		// Each row holds the email, the activation code and the label text expected after
		// clicking. Each case passes the check that stopped the previous one, ending with a
		// 48-character string of zeros as the code.
		String[][] truongHop = {
				{ "", "", "Bạn chưa nhập email!" },
				{ "abc", "", "Email không hợp lệ!" },
				{ "a@b.vn", "", "Bạn chưa nhập mã kích hoạt!" },
				{ "a@b.vn", new String(maSai), "Mã kích hoạt không hợp lệ." } };
		for (String[] t : truongHop) {
			email.setText(t[0]);
			maKichHoat.setText(t[1]);
			frame.button(JButtonMatcher.withText("Kích hoạt")).click();
			frame.label(JLabelMatcher.withText(t[2])).requireVisible();
		}
		// None of the four rejected attempts may leave a license file behind.
		assertFalse(new File("license.ceta").exists());
	}

	private JTextComponentFixture oNhap(FrameFixture frame, int viTri) {
		// The field is found by its index in the content pane, so reordering the frame's
		// components breaks this cast with a ClassCastException.
		return new JTextComponentFixture(robot, (JTextField) ((JFrame) frame.target()).getContentPane().getComponent(viTri));
	}
}
