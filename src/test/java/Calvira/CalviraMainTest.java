/*
 * Tests the Calvira figure window end to end by sending AWT events straight to its components and
 * checking screen pixels captured by a Robot. Each test opens a fresh 120 by 100 window and waits
 * for it to settle, because later screen captures need a painted canvas. The periods, cancel and
 * trajectory flags are static fields of CalviraMain shared by every test. close therefore stops
 * any drawing and resets them.
 */
package Calvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CalviraMainTest {

	CalviraMain.CalviraGUI gui;
	Robot robot;

	@Before
	public void open() throws Exception {
		gui = new CalviraMain.CalviraGUI(120, 100);
		robot = new Robot();
		robot.waitForIdle();
		Thread.sleep(500);
	}

	@After
	public void close() throws Exception {
		// Cancel is raised and given time to take effect before dispose, so a running drawing ends
		// before its window goes away.
		CalviraMain.cancel = true;
		Thread.sleep(200);
		gui.dispose();
		CalviraMain.xPeriod = 1;
		CalviraMain.yPeriod = 1;
		CalviraMain.cancel = false;
		CalviraMain.trajectory = false;
	}

	@Test
	public void windowOpensWithCanvasAndControls() {
		assertEquals("Calvira Figures", gui.getTitle());
		assertTrue(gui.isShowing());
		assertEquals(9, gui.getComponentCount());
		assertTrue(gui.canvas.isShowing());
	}

	@Test
	public void periodChoicesSetThePeriods() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stream flushes on each println, so the choice handlers' output is in the buffer
		// before System.out is restored.
		System.setOut(new PrintStream(printed, true));
		try {
			choose((Choice) gui.getComponent(2), 16);
			choose((Choice) gui.getComponent(4), 3);
		} finally {
			System.setOut(out);
		}
		assertEquals(16, CalviraMain.xPeriod);
		assertEquals(3, CalviraMain.yPeriod);
		assertTrue(printed.toString().contains("x-periode: 16"));
		assertTrue(printed.toString().contains("y-periode: 3"));
	}

	@Test
	public void trajectoryLeavesThePathOfTheChosenPeriods() throws Exception {
		choose((Choice) gui.getComponent(2), 2);
		Checkbox check = (Checkbox) gui.getComponent(5);
		check.setState(true);
		// setState alone sends no ItemEvent to listeners, so the event is dispatched by hand to
		// make the handler set the trajectory flag.
		check.dispatchEvent(new ItemEvent(check, ItemEvent.ITEM_STATE_CHANGED, check, ItemEvent.SELECTED));
		assertTrue(CalviraMain.trajectory);
		press("Start");
		// periods 2 and 1 take 200 steps of 40 ms
		Thread.sleep(9000);
		press("Stop");
		Thread.sleep(200);
		BufferedImage shot = canvas();
		int cx = gui.canvas.getWidth() / 2, cy = gui.canvas.getHeight() / 2;
		for (double t : new double[] { 0.1, 0.5, 0.7, 1.2, 1.6 }) {
			// For the x period of 2 and y period of 1 the path is sampled at (cx + cx cos πt, cy +
			// cy sin 2πt); t = 0.5 gives cos 0.5π = 0 and sin π = 0, the canvas centre.
			int x = (int) (cx + cx * Math.cos(Math.PI * t));
			int y = (int) (cy + cy * Math.sin(Math.PI * 2 * t));
			assertTrue("no path at t " + t, dark(shot, x, y));
		}
	}

	@Test
	public void startDrawsAndStopEndsTheFigure() throws Exception {
		press("Start");
		Thread.sleep(300);
		assertFalse(background(canvas()));
		press("Stop");
		Thread.sleep(200);
		// With trajectory off, stopping must leave only background, and the second check 300 ms
		// later shows nothing is drawn after Stop.
		assertTrue(background(canvas()));
		Thread.sleep(300);
		assertTrue(background(canvas()));
	}

	@Test
	public void clearBringsBackTheBackground() throws Exception {
		// The flag is set directly here, without the checkbox, so the stopped figure stays on the
		// canvas until clear.
		CalviraMain.trajectory = true;
		press("Start");
		Thread.sleep(1000);
		press("Stop");
		Thread.sleep(200);
		assertFalse(background(canvas()));
		press("clear");
		robot.waitForIdle();
		Thread.sleep(300);
		assertTrue(background(canvas()));
	}

	private void choose(Choice choice, int period) {
		// Item i of a period choice is taken to hold period i + 1, so period 16 selects index 15.
		choice.select(period - 1);
		choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getSelectedItem(), ItemEvent.SELECTED));
	}

	private Button button(String label) {
		for (Component c : gui.getComponents())
			if (c instanceof Button && ((Button) c).getLabel().equals(label))
				return (Button) c;
		throw new AssertionError("no button " + label);
	}

	private void press(String label) {
		Button b = button(label);
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
	}

	private BufferedImage canvas() {
		return robot.createScreenCapture(new Rectangle(gui.canvas.getLocationOnScreen(), gui.canvas.getSize()));
	}

	/**
	 * Returns false at the first pixel whose RGB differs from exact light gray.
	 */
	private boolean background(BufferedImage shot) {
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				if (shot.getRGB(x, y) != Color.LIGHT_GRAY.getRGB())
					return false;
		return true;
	}

	private boolean dark(BufferedImage shot, int x, int y) {
		// A 3 by 3 block around the point, clipped to the image, is searched for black, which
		// allows for the integer truncation of the sample point.
		for (int i = Math.max(0, x - 1); i <= Math.min(shot.getWidth() - 1, x + 1); i++)
			for (int j = Math.max(0, y - 1); j <= Math.min(shot.getHeight() - 1, y + 1); j++)
				if (new Color(shot.getRGB(i, j)).equals(Color.BLACK))
					return true;
		return false;
	}
}
