/*
 * Shows a speech bubble with a random text from one of six categories, read once from the resource
 * /tc into a table that all instances share through static fields. The constructor loads that
 * table, pickRandomText chooses an entry and word-wraps it, and drawBubble, called once per frame,
 * paints the bubble and counts its own calls so the bubble shows for 70 calls, hides for 70, then
 * shows a fresh text.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpeechBubble {
	private boolean visible = false;
	private int visible_counter;
	private int hidden_counter;
	private int category;
	public static Random random = new Random();
	private static boolean loaded = false;
	private Vector lines = new Vector();
	private static Vector texts;
	private static int[] counts = new int[6];
	private int textIndex;

	/**
	 * Loading is retried on each construction until it succeeds, because a failed load leaves
	 * loaded false.
	 */
	public SpeechBubble(final int category) {
		this.category = category;

		if (!SpeechBubble.loaded) {
			SpeechBubble.loaded = SpeechBubble.loadData();
		}
	}

	private static boolean loadData() {
		try {
			// Entries of all categories are stored in one Vector in order, and counts keeps each
			// category's size so startOffset can find where a category begins.
			SpeechBubble.texts = SpeechBubble.parseTable(ResourceReader.readText("/tc", 2));

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	// Six categories, each a count line followed by that many text lines.
	private static Vector parseTable(final String text) {
		int startIndex = 0;
		int endIndex = 0;
		final Vector entries = new Vector();

		try {
			for (int i = 0; i < 6; i++) {
				endIndex = text.indexOf("\n", startIndex);

				// The count is read up to one character before the newline, so the last character
				// of each count line, such as a carriage return, is not parsed.
				final int noItems = Integer.valueOf(text.substring(startIndex,
						endIndex - 1));
				SpeechBubble.counts[i] = noItems;
				startIndex = endIndex + 1;

				for (int j = 0; j < noItems; j++) {
					if ((endIndex = text.indexOf("\n", startIndex + 1)) == -1) {
						endIndex = text.length();
					}

					entries.addElement(text.substring(startIndex, endIndex));
					startIndex = endIndex + 1;
				}
			}
		} catch (final Exception ex) {
			// On a parse error the entries read so far are still returned, and counts keeps
			// whatever values were set before the error.
			System.out.println("Exception durion parsin string for TextContainer: "
					+ ex.toString());
		}

		return entries;
	}

	private static Vector wrapText(final String data) {
		final Vector lines = new Vector();
		int lineStartIndex;
		int lineEndIndex;
		int spaceIndex;
		final int width = 76;
		String line;
		lineStartIndex = 0;

		// All remaining text is taken as one input, so this loop runs only once for a non-empty
		// string.
		while (lineStartIndex < data.length()) {
			lineEndIndex = data.length();

			final String input = data.substring(lineStartIndex, lineEndIndex);
			lineStartIndex = lineEndIndex + 1;
			spaceIndex = 0;
			line = "";

			while (spaceIndex < input.length()) {
				int wordEndIndex = input.indexOf(" ", spaceIndex);

				if (wordEndIndex == -1) {
					wordEndIndex = input.length();
				}

				// Greedy wrap: each word keeps its trailing space, and if adding it makes the line
				// wider than 76 pixels, the current line is stored and the word starts the next
				// one; for "ab cd" wider than 76, "ab " is stored and "cd" begins a new line.
				if (FontRenderer.getTextWidth(line + input.substring(spaceIndex, wordEndIndex)) > width) {
					lines.addElement(line);

					if (wordEndIndex < input.length()) {
						line = input.substring(spaceIndex, wordEndIndex + 1);
					} else {
						line = input.substring(spaceIndex);
					}
				} else if (wordEndIndex < input.length()) {
					line = line + input.substring(spaceIndex, wordEndIndex + 1);
				} else {
					line = line + input.substring(spaceIndex);
				}

				spaceIndex = wordEndIndex + 1;
			}

			lines.addElement(line);
		}

		return lines;
	}

	/**
	 * With counts 3, 5, 2, category 2 starts at 3 + 5 = 8.
	 */
	private static int startOffset(final int category) {
		int startIndex = 0;

		for (int i = 0; i < category; i++) {
			startIndex += SpeechBubble.counts[i];
		}

		return startIndex;
	}

	public final void pickRandomText() {
		// The remainder can be negative, so abs maps it into 0 to count-1; with a count of 4 and
		// nextInt -7, -7 % 4 is -3, giving 3.
		final int counter = Math.abs(SpeechBubble.random.nextInt()
				% SpeechBubble.counts[this.category]);
		this.textIndex = SpeechBubble.startOffset(this.category) + counter;
		this.lines = SpeechBubble.wrapText(SpeechBubble.texts.elementAt(this.textIndex).toString());
		this.visible_counter = 0;
		this.visible = true;
	}

	public final void drawBubble(final Graphics g, final int x, final int y) {
		if (this.visible) {
			int maxWidth = 0;

			for (int i = 0; i < this.lines.size(); i++) {
				final int length;

				if ((length = FontRenderer.getTextWidth(this.lines.elementAt(i).toString())) > maxWidth) {
					maxWidth = length;
				}
			}

			final int linesCount = this.lines.size();
			int offset = 0;

			// Shifts the box to keep it inside a 176-pixel width with a 7-pixel margin; for x 170
			// and maxWidth 40, 197 exceeds 176, giving an offset of 21 and a box from 125 to 173,
			// while the tail stays at x.
			if (x + maxWidth / 2 + 7 > 176) {
				offset = x + maxWidth / 2 + 7 - 176;
			}

			if (x - (maxWidth / 2) - 7 < 0) {
				offset = x - (maxWidth / 2) - 7;
			}

			// Black fill and tail come first, then a 0xA17E00 border, then a black outline one
			// pixel outside it.
			g.setColor(0);
			g.fillRoundRect(x - (maxWidth / 2) - 4 - offset, y
					- linesCount * (FontRenderer.getLineHeight() + 1) - 4, maxWidth + 8,
					linesCount * (FontRenderer.getLineHeight() + 1) + 8, 10, 10);
			g.fillTriangle(x - 4, y + 3, x + 4, y + 3, x, y + 8);
			g.setColor(0xA17E00);
			g.drawRoundRect(x - (maxWidth / 2) - 4 - offset, y
					- linesCount * (FontRenderer.getLineHeight() + 1) - 4, maxWidth + 8,
					linesCount * (FontRenderer.getLineHeight() + 1) + 8, 10, 10);
			g.drawLine(x - 4, y + 4, x, y + 8);
			g.drawLine(x + 4, y + 4, x, y + 8);
			g.setColor(0);
			g.drawRoundRect(x - (maxWidth / 2) - 5 - offset, y - linesCount
					* (FontRenderer.getLineHeight() + 1) - 5, maxWidth + 10, linesCount
					* (FontRenderer.getLineHeight() + 1) + 10, 10, 10);

			// Lines stack down from the top of the box, each lineHeight + 1 apart, starting 2
			// pixels down.
			for (int i = 0; i < this.lines.size(); i++) {
				FontRenderer.drawText(g, this.lines.elementAt(i).toString(), x
						- (maxWidth / 2) - offset, y - linesCount
						* (FontRenderer.getLineHeight() + 1) + i
						* (FontRenderer.getLineHeight() + 1) + 2);
			}

			// Visibility is timed in draw calls, not in real time.
			this.visible_counter++;

			if (this.visible_counter >= 70) {
				this.visible = false;
				this.hidden_counter = 0;
			}
		} else {
			this.hidden_counter++;

			if (this.hidden_counter >= 70) {
				this.visible = true;
				this.visible_counter = 0;
				this.pickRandomText();
			}
		}
	}
}
