/*
 * Draws a horizontal bar whose length is a Progress value taken as a percent of the label's width.
 * The parts past each threshold are painted over in the warning or critical color, and the value
 * or a threshold can be written as text on top. The Progress must be given, through the
 * constructor or setProgress, before the label is painted or any threshold accessor is called,
 * because all of them use it. The threshold setters only pass through to the Progress and do not
 * repaint.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.Progress;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;

public class ProgressLabel extends JLabel {
	private Progress percent;

	private Color normalColor = null;
	private Color warningColor = null;
	private Color criticalColor = null;
	private Color highlightColor = null;

	/**
	 * Display modes for the text drawn over the bar; SHOW_NONE, or any value not matched in
	 * paintComponent, draws no text.
	 */
	public final static int SHOW_NONE = 0;
	public final static int SHOW_PERCENT = 1;
	public final static int SHOW_NORMAL_THRESHOLD = 2;
	public final static int SHOW_WARNING_THRESHOLD = 3;

    private int mode = SHOW_PERCENT;

	public ProgressLabel() {
		normalColor = Color.green.darker();
		warningColor = Color.yellow.darker();
		criticalColor = Color.red.darker();
		highlightColor = Color.gray;
	}

	/**
	 * Stores only the Progress; the four colors keep their field defaults unless they are set
	 * through the setters.
	 */
	public ProgressLabel(Progress percent) {
		this.percent = percent;
	}

	public Progress getProgress() {
		return percent;
	}

	/**
	 * validate and repaint make the new value show at once, which the threshold setters do not do.
	 */
	public void setProgress(Progress percent) {
		this.percent = percent;
		validate();
		repaint();
	}

	public int getNormalThreshold() {
		return percent.getNormalThreshold();
	}

	public void setNormalThreshold(int normalThreshold) {
		percent.setNormalThreshold(normalThreshold);
	}

	public int getWarningThreshold() {
		return percent.getWarningThreshold();
	}

	public void setWarningThreshold(int warningThreshold) {
		percent.setWarningThreshold(warningThreshold);
	}

	public int getDisplayMode() {
		return mode;
	}

	public void setDisplayMode(int mode) {
		this.mode = mode;
	}

	public Color getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(Color c) {
		normalColor = c;
	}

	public Color getWarningColor() {
		return warningColor;
	}

	public void setWarningColor(Color c) {
		warningColor = c;
	}

	public Color getCriticalColor() {
		return criticalColor;
	}

	public void setCriticalColor(Color c) {
		criticalColor = c;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}


	public void setHighlightColor(Color c) {
		highlightColor = c;
	}

	public void paintComponent(Graphics g) {
		int barWidth, normalWidth, warningWidth, barHeight;
		FontMetrics fm;

		// Paint Panel
		int width = getWidth();
		g.setColor(getBackground());
		g.fillRect(0, 0, width, getHeight());
		// The bar length is value percent of the width, less 2 for the 1-pixel border on each
		// side; e.g. width 200 and value 50 give 200*50/100-2 = 98.
		barWidth = width * percent.getValue() / 100 - 2;
		barHeight = getHeight() - 3; // bar height
		g.setColor(normalColor);
		g.fillRect(1, 1, barWidth, barHeight); // 1 pixel is border

		// The warning fill covers the normal fill from the normal threshold to the bar end; e.g.
		// threshold 30 on width 200 starts at 58 and is 98-58+1 = 41 wide.
		if (percent.getValue() > percent.getNormalThreshold()) {
			normalWidth = width * percent.getNormalThreshold() / 100 - 2;
			g.setColor(warningColor);
			g.fillRect(normalWidth, 1, barWidth - normalWidth + 1, barHeight); // 1
			// pix
			// both
			// sides
		}
		// Painted after the warning fill, so the critical color shows past the warning threshold.
		if (percent.getValue() > percent.getWarningThreshold()) {
			warningWidth = width * percent.getWarningThreshold() / 100 - 2;
			g.setColor(criticalColor);
			g.fillRect(warningWidth, 1, barWidth - warningWidth + 1, barHeight);
		}

		// Paint Border Rect inside the width and height
		g.setColor(highlightColor);
		g.drawRect(1, 1, barWidth, barHeight);

		fm = getFontMetrics(getFont());

		g.setColor(getForeground());
		// The text starts a third of the way across, and its baseline sits just below the font
		// ascent, which puts it at the top of the label.
		if (mode == SHOW_PERCENT)
			g.drawString(percent.toString(), width / 3 - 2, fm.getAscent() - 1);
		else if (mode == SHOW_NORMAL_THRESHOLD)
			g.drawString(percent.getNormalThreshold() + " %", width / 3 - 2,
					fm.getAscent() - 1);
		else if (mode == SHOW_WARNING_THRESHOLD)
			g.drawString(percent.getWarningThreshold() + " %", width / 3 - 2,
					fm.getAscent() - 1);
	}
}
