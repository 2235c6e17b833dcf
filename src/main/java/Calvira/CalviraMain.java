/*
 * Opens a window that animates a small arrow moving along the curve x = c + c·cos(2πt/xPeriod), y
 * = c + c·sin(2πt/yPeriod) around the canvas centre, optionally leaving a trace behind it. AWT
 * listeners write the shared static fields, and a background thread started by the Start button
 * reads them. That thread keeps building CalviraFigure objects, each of which draws one full
 * closed cycle step by step. Stop sets the cancel flag, which ends both the current cycle and the
 * thread.
 */
package Calvira;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

public class CalviraMain {

	/**
	 * Set from the drop-downs (1 to 16) and read when each new cycle begins, so a change takes
	 * effect at the next cycle.
	 */
	public static int xPeriod = 1, yPeriod = 1;
	/**
	 * Written on the AWT event thread and read by the animation thread; volatile makes each change
	 * visible there without locking.
	 */
	public static volatile boolean cancel = false, trajectory;

	public static void main(String[] args) {

		new CalviraGUI(800, 600);
	}

	static class CalviraGUI extends Frame {

		CalviraCanvas canvas = new CalviraCanvas();

		public CalviraGUI(int width, int height) {

			super("Calvira Figures");

			canvas.setBackground(Color.LIGHT_GRAY);
			canvas.setSize(width, height);

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});

			GridBagLayout gridB = new GridBagLayout();
			GridBagConstraints layout = new GridBagConstraints();
			setLayout(gridB);
			layout.gridwidth = 1;
			// The canvas spans eight rows so that the eight controls in column 2 stack beside it.
			layout.gridheight = 8;
			layout.gridx = 1;
			layout.gridy = 1;
			layout.fill = GridBagConstraints.BOTH;
			gridB.setConstraints(canvas, layout);
			add(canvas);
			layout.gridheight = 1;
			layout.gridx = 2;
			layout.gridy = 1;

			Label labelx = new Label("x-period");
			gridB.setConstraints(labelx, layout);
			add(labelx);

			layout.gridy++;

			Choice choicex = new Choice();
			for (int x = 1; x <= 16; x++)
				choicex.add(String.valueOf(x));
			choicex.addItemListener(new ItemAdapter() {
				public void itemStateChanged(ItemEvent event) {
					// Index 0 is the entry "1", hence the +1.
					xPeriod = choicex.getSelectedIndex() + 1;
					System.out.println("x-periode: " + xPeriod);
				}
			});
			gridB.setConstraints(choicex, layout);
			add(choicex);

			layout.gridy++;

			Label labely = new Label("y-period");
			gridB.setConstraints(labely, layout);
			add(labely);

			layout.gridy++;

			Choice choicey = new Choice();
			for (int y = 1; y <= 16; y++)
				choicey.add(String.valueOf(y));
			gridB.setConstraints(choicey, layout);
			choicey.addItemListener(new ItemAdapter() {
				public void itemStateChanged(ItemEvent event) {
					yPeriod = choicey.getSelectedIndex() + 1;
					System.out.println("y-periode: " + yPeriod);
				}
			});
			add(choicey);

			layout.gridy++;

			Checkbox checkTrajectory = new Checkbox("show trajectory");
			gridB.setConstraints(checkTrajectory, layout);
			checkTrajectory.addItemListener(new ItemAdapter() {
				public void itemStateChanged(ItemEvent event) {
					System.out.println("Trajectory: " + checkTrajectory.getState());
					trajectory = checkTrajectory.getState();
				}
			});
			add(checkTrajectory);

			layout.gridy++;

			Button clearBut = new Button("clear");
			gridB.setConstraints(clearBut, layout);
			clearBut.addActionListener(new ActionAdapter() {
				public void actionPerformed(ActionEvent e) {
					// Repainting fills the canvas with its background, wiping any trace; a running
					// animation keeps drawing afterwards.
					canvas.repaint();
				}
			});
			add(clearBut);

			layout.gridy++;

			Button stopBut = new Button("Stop");
			gridB.setConstraints(stopBut, layout);
			stopBut.addActionListener(new ActionAdapter() {
				public void actionPerformed(ActionEvent e) {
					// Both the loop in run and the step loop in CalviraFigure test this flag, so
					// the current step finishes and then the thread exits.
					cancel = true;
				}
			});
			add(stopBut);

			layout.gridy++;

			Button startBut = new Button("Start");
			gridB.setConstraints(startBut, layout);
			startBut.addActionListener(new ActionAdapter() {
				public void actionPerformed(ActionEvent e) {
					// Each press clears cancel and starts another thread.
					canvas.startAnimation();
				}
			});
			add(startBut);

			setSize(width, height);
			setLocation(150, 100);
			setVisible(true);
			pack();

		}

		abstract class ItemAdapter implements ItemListener {
			public abstract void itemStateChanged(ItemEvent e);
		}

		abstract class ActionAdapter implements ActionListener {
			public abstract void actionPerformed(ActionEvent e);
		}
	}

	static class CalviraCanvas extends Canvas implements Runnable {

		public void startAnimation() {
			try {
				cancel = false;
				new Thread(this).start();
			} catch (Exception e) {

			}
		}

		public void run() {

			// repeat the figure until the animation is stopped
			while (cancel == false) {
				Graphics g = getGraphics();
				// The constructor does all the drawing; the centre is half the canvas size, so the
				// curve's radii reach the canvas edges.
				new CalviraFigure(g, getWidth() / 2, getHeight() / 2, xPeriod, yPeriod, trajectory);
				g.dispose();
			}
		}
	}

	static class CalviraFigure {

		public CalviraFigure(Graphics g, int centerX, int centerY, int xPeriod, int yPeriod, boolean trajectory) {

			double deltaT = 0.01;
			int kgv = Kgv(xPeriod, yPeriod);
			// The curve closes after the least common multiple of the periods, e.g. periods 2 and
			// 3 give 6, so 600 steps of 40 ms, about 24 s.
			int stop = (int) (kgv / deltaT);
			int[] x = new int[stop + 1];
			int[] y = new int[stop + 1];
			int counter = 0;
			for (int s = 1; s <= stop && cancel == false; s += 1) {

				double t = s * deltaT;
				Point2d p = makePoint2d(t, centerX, centerY, xPeriod, yPeriod);
				Vector2d v = makeVector2d(t, xPeriod, yPeriod);
				// Reads the static flag rather than the parameter, so toggling the checkbox acts
				// mid-cycle.
				if (CalviraMain.trajectory == true) {
					x[counter] = (int) p.x;
					y[counter] = (int) p.y;
					// Draws the points stored before this one, then counts the new point; counter
					// stays below stop, so the arrays never overflow.
					g.drawPolyline(x, y, counter++);
				}
				// Draws the arrow, waits 40 ms, then redraws the same triangle in the background
				// colour to erase it and switches back to black.
				g.fillPolygon(arrow(p, v, 5, 2));
				g.setColor(Color.LIGHT_GRAY);
				try {
					Thread.sleep(40);
				} catch (Exception e) {
				};
				g.fillPolygon(arrow(p, v, 5, 2));
				g.setColor(Color.BLACK);
			}

		}

		/**
		 * Builds a triangle with a base half-width of s perpendicular to dir and its tip 2·r·s
		 * ahead; with 5 and 2 that is 5 px and 20 px. It rescales the caller's dir in place, but
		 * the second call still gets the same shape because normalizing restores the direction.
		 */
		private Polygon arrow(Point2d pos, Vector2d dir, double s, double r) {
			dir.normalize();
			dir.scale(s);
			Vector2d vec = new Vector2d(-dir.y, dir.x);
			dir.scale(2 * r);
			Polygon polygon = new Polygon();
			polygon.addPoint((int) (pos.x + vec.x), (int) (pos.y + vec.y));
			polygon.addPoint((int) (pos.x + dir.x), (int) (pos.y + dir.y));
			polygon.addPoint((int) (pos.x - vec.x), (int) (pos.y - vec.y));
			return polygon;
		}

		private Point2d makePoint2d(double t, int centerX, int centerY, int xPeriod, int yPeriod) {
			Point2d ret = new Point2d();
			// Screen y grows downward, so the sine term moves the point down for positive values.
			ret.x = centerX + centerX * Math.cos(Math.PI * 2 / xPeriod * t);
			ret.y = centerY + centerY * Math.sin(Math.PI * 2 / yPeriod * t);
			return ret;
		}

		private Vector2d makeVector2d(double t, int xPeriod, int yPeriod) {
			Vector2d ret = new Vector2d();
			// This is the derivative of makePoint2d without the centerX and centerY factors. Only
			// its direction matters, because arrow normalizes it.
			ret.x = -1 * (Math.PI * 2 / xPeriod) * Math.sin(Math.PI * 2 / xPeriod * t);
			ret.y = Math.PI * 2 / yPeriod * Math.cos(Math.PI * 2 / yPeriod * t);
			return ret;
		}

		private int Kgv(int xPeriod, int yPeriod) {
			// Computes the least common multiple from the gcd, e.g. 4 and 6 give 24 / 2 = 12.
			return xPeriod * yPeriod / ggt(xPeriod, yPeriod);
		}

		private int ggt(int a, int b) {

			// Euclid's recursion; b stays nonzero because the periods are at least 1 and recursion
			// stops once the remainder is 0.
			if (a % b == 0)
				return b;
			else
				return ggt(b, (a % b));
		}
	}

}
