/*
 * Shows paged dialog text with a portrait icon and soft-key labels in a framed panel, and turns
 * key presses into result codes for the caller. The constructor reads and parses all dialogs once.
 * loadPage then selects a dialog and its first step, handleKey moves between steps or scrolls, and
 * paint draws whatever step is current. The step fields, the wrapped lines and the scroll position
 * are shared between these methods, and paint sets visibleLines, which scroll then uses as its
 * limit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//dialog kinds:
//1) key -7 advances
//2) key -7 advances, key -6 steps back
//3) key -6 steps back, key -7 finishes
//4) key -7 finishes
//5) question, answered with keys 1, 2 or 3
final public class DialogView {

    /**
     * Kind of the current step, '1' to '5', as in the list above; it picks both the key handling
     * and the button labels.
     */
    private char kind;
    public static Image backgroundImage;
    /**
     * Character whose position in iconOrder selects the portrait cell drawn by paint.
     */
    private char slot;
    /**
     * Position of a character here is its icon cell: indexes 0 to 4 are row 0 and 5 to 9 are row 1
     * of the icon sheet.
     */
    private String iconOrder = "htpszybdmc";
    private int step;
    private int page;
    /**
     * Wrapped lines of the current step's text, as built by wrapText.
     */
    private Vector lines;
    public static Image iconImage;
    private int stepCount;
    /**
     * One Vector per dialog: element 0 is the Integer step count, then each step s adds its kind,
     * slot and text at indexes s*3+1, s*3+2 and s*3+3.
     */
    private Vector[] dialogs;
    /**
     * Index of the first wrapped line shown.
     */
    private int scrollOffset = 0;
    /**
     * Set by paint from the font height, so it stays 0 until the first paint.
     */
    int visibleLines = 0;
    static {
        // A failed load leaves the image null, and paint then skips the background tiling.
        try {
            backgroundImage = Image.createImage("/f.png");
        } catch (Exception e) {
            System.out.println("Exception durion creating image for Dialog FON " + e.toString());

        }
          try {
            iconImage = Image.createImage("/icons.png");
        } catch (Exception e) {
        }        
    }

    public DialogView() {
        String raw = null;
        try {
            raw = ResourceReader.readText("/d1", 2);
        } catch (Exception e) {        
        }
        // Parses the whole dialog resource once; loadPage and the step methods only index into the
        // result.
        dialogs = parseDialogs(raw);
    }

    /**
     * Makes the given dialog current and loads its step 0; any exception from a bad page or
     * malformed entry is swallowed.
     */
    public final void loadPage(int pageNum) {
        try {
            page = pageNum;

            if (page < dialogs.length) {
                stepCount = ((Integer) dialogs[page].elementAt(0)).intValue();
            }

            step = 0;
            kind = ((Character) dialogs[page].elementAt(1)).charValue();
            slot = ((Character) dialogs[page].elementAt(2)).charValue();
            String txt = (String) dialogs[page].elementAt(3);

            // Question steps are stored with a one-character prefix and a newline ahead of the
            // answer lines, so the first two characters are dropped.
            if (kind != '5') {
                lines = wrapText(txt);
            } else {
               lines = wrapText(txt.substring(2, txt.length()));
            }

        } catch (Exception e) {
        }

    }

    /**
     * Advances to the next step and reloads kind, slot and lines from that step's triple; returns
     * true without changing anything when the current step is the last one.
     */
    private boolean nextStep() {
        if ((step + 1) < stepCount) {
            step++;
            kind = ((Character) dialogs[page].elementAt(step * 3 + 1)).charValue();
            slot = ((Character) dialogs[page].elementAt(step * 3 + 2)).charValue();
            String text = (String) dialogs[page].elementAt(step * 3 + 3);

            lines = kind != '5' ? wrapText(text) : wrapText(text.substring(2, text.length())); return false;
        }

        return true;
    }

    /**
     * Goes back one step the same way; on step 0 it does nothing.
     */
    private void previousStep() {
        if ((step - 1) >= 0) {
            step--;
            kind = ((Character) dialogs[page].elementAt(step * 3 + 1)).charValue();
            slot = ((Character) dialogs[page].elementAt(step * 3 + 2)).charValue();
            String text = (String) dialogs[page].elementAt(step * 3 + 3);

            lines = kind != '5' ? wrapText(text) : wrapText(text.substring(2, text.length()));
        }
    }

    /**
     * Kinds 2, 3 and 5 show the ok label on the left at x 5; kinds 1 to 4 show a right label
     * aligned so it ends 5 pixels before x 176; any other kind draws no labels.
     */
    private static void drawButtons(Graphics g, char kind) {
        String okButton, rightButton;
        switch (kind) {
            case '1':
                okButton = null;
                rightButton = SoftStrings.aboutText;
                break;
            case '2':
                okButton = SoftStrings.okText;
                rightButton = SoftStrings.aboutText;
                break;
            case '3':
                okButton = SoftStrings.okText;
                rightButton = SoftStrings.titleText;
                break;
            case '4':
                okButton = null;
                rightButton = SoftStrings.titleText;

                break;
            case '5':
                okButton = SoftStrings.okText;
                rightButton = null;
                break;
            default:
                okButton = rightButton = null;
        }

        if (okButton != null) {
            FontRenderer.drawText(g, okButton, 5, 134);
        }

        if (rightButton != null) {
            FontRenderer.drawText(g, rightButton, 176 -
                    FontRenderer.getTextWidth(rightButton) - 5, 134);
        }
    }

    /**
     * Parses the resource text: a first line with the dialog count, then dialogs each beginning at
     * a '#'. Each dialog's header runs from ',' to the newline and gives the step count, and one
     * step line follows for each step. The character just before each header newline is dropped.
     * Any exception ends parsing, so later array entries stay null and what was parsed so far is
     * returned.
     */
    private static Vector[] parseDialogs(String raw) {
        int dialogCount = Integer.valueOf(raw.substring(0,
                raw.indexOf("\n") - 1));

        Vector[] dialogsVector = new Vector[dialogCount];
        int pos = 0;
        try {
            for (int i = 0; i < dialogCount; ++i) {
                dialogsVector[i] = new Vector();

                int currentDialogSize;
                String dialog;
                {
                    // A dialog runs from its '#' to the next '#', or to the end of the text for
                    // the last one.
                    int start = raw.indexOf("#", pos);
                    currentDialogSize = raw.indexOf("#",
                            start + 1);

                    if (currentDialogSize == -1) {
                        currentDialogSize = raw.length();
                    }

                    dialog = raw.substring(start, currentDialogSize);
                    // Searching resumes just past this '#', so the next pass finds the following
                    // dialog's '#'.
                    pos = start + 1;
                }

                int slotEnd = dialog.indexOf(',');
                int stepCountEnd = dialog.indexOf("\n");
                // Offset of the current step line within the dialog; it starts just after the
                // header newline.
                int currentLavel = stepCountEnd + 1;
                int stepCountAt = Integer.valueOf(dialog.substring(slotEnd + 1,
                        stepCountEnd - 1)).intValue();

                dialogsVector[i].addElement(new Integer(stepCountAt));

                for (int j = 0; j < stepCountAt; ++j) {
                    // In a step line the slot is at offset 0, the kind at offset 1, offset 2 is
                    // skipped and text starts at offset 3.
                    char kind = dialog.charAt(currentLavel + 1);
                    char slot = dialog.charAt(currentLavel);

                    dialogsVector[i].addElement(new Character(kind));
                    dialogsVector[i].addElement(new Character(slot));

                    // For a question the stored text is the single character at offset 3 followed
                    // by the next three lines, each appended with its leading newline; loadPage
                    // and the step methods later strip the first two characters.
                    if (kind == '5') {
                        StringBuffer sb = new StringBuffer();
                        sb.append(dialog.charAt(currentLavel + 3));

                        for (int k = 0; k < 3; ++k) {
                            int start_ = dialog.indexOf("\n", currentLavel);
                            int end_;

                            if ((end_ = dialog.indexOf("\n", start_ + 1)) == -1) {
                                end_ = dialog.length();
                            }

                            sb.append(dialog.substring(start_, end_));
                            currentLavel = end_;
                        }

                        dialogsVector[i].addElement(sb.toString());
                        ++currentLavel;
                    } else {
                        int end;

                        if ((end = dialog.indexOf("\n",
                                currentLavel)) == -1) {
                            end = dialog.length();
                        }

                        // A plain step's text is the rest of its line, and the next step starts
                        // after the newline.
                        dialogsVector[i].addElement(dialog.substring(currentLavel + 3, end));
                        currentLavel = end + 1;
                    }
                }
            }
        } catch (Exception e) {
        }

        return dialogsVector;
    }

    /**
     * Splits the text on newlines, then fills each output line word by word while its pixel width
     * stays within 158. Words keep their trailing space, but the width test uses the line so far
     * plus the word without it. Two adjacent newlines give an empty line, as "ab\n\ncd" wraps to
     * "ab", "", "cd". A first word wider than 158 on its own flushes an empty line ahead of it.
     */
    private static Vector wrapText(String text) {
        Vector lines = new Vector();
        String line;
        String lineSoFar;
        int stop;
        int prevStop;
        int pos = 0;

        while (pos < text.length()) {
            if ((stop = text.indexOf("\n", pos)) == -1) {
                stop = text.length();
            }

            line = text.substring(pos, stop);
            lineSoFar = "";
            prevStop = 0;
            pos = stop + 1;

            while (prevStop < line.length()) {
                if ((stop = line.indexOf(" ", prevStop)) == -1) {
                    stop = line.length();
                }

                if (FontRenderer.getTextWidth(lineSoFar + line.substring(prevStop,
                                    stop)) > 158) {
                    lines.addElement(lineSoFar);
                    // The word that did not fit starts the new line.
                    lineSoFar = (stop < line.length())
                        ? line.substring(prevStop, stop + 1)
                        : line.substring(prevStop);
                } else {
                    lineSoFar = (stop < line.length())
                        ? (lineSoFar + line.substring(prevStop, stop + 1))
                        : (lineSoFar + line.substring(prevStop));
                }

                prevStop = stop + 1;
            }

            lines.addElement(lineSoFar);
        }

        return lines;
    }

    /**
     * Returns 0 for no change, 4 after advancing a step, 5 after stepping back or scrolling, and 6
     * when kind 1 or 2 runs out of steps or kind 3 or 4 finishes. A question answer n gives n
     * after advancing, or 6+n when there is no next step; for example, answering '2' on the last
     * step returns 8. Keys -1 and -2 scroll for every kind and override the code with 5.
     */
    public final int handleKey(int key) {
        int changeSate = 0;

        // Switches on the kind from before the key; nextStep and previousStep may change it for
        // the next call.
        switch (kind) {
            case '1':
                if (key == -7) {
                    changeSate = nextStep() ? 6 : 4;

                    resetScroll();
                }                
                break;
            case '2':
                if (key == -6) {
                    resetScroll();
                    changeSate = 5;
                    previousStep();
                }

                if (key == -7) {
                    changeSate = nextStep() ? 6 : 4;
                    resetScroll();
                }

                break;
            case '3':

                if (key == -6) {
                    changeSate = 5;
                    previousStep();
                    resetScroll();
                }

                if (key == -7) {
                    changeSate = 6;
                    resetScroll();
                }

                break;
            case '4':
                if (key == -7) {
                    changeSate = 6;
                    resetScroll();
                }

                break;
            case '5':

                if (key == -6) {
                    changeSate = 5;
                    previousStep();
                    resetScroll();
                }

                // Digit keys are compared as characters, so key '1' is the code 49.
                if (key == '1') {
                    changeSate = nextStep() ? 7 : 1;

                    resetScroll();
                }

                if (key == '2') {
                    changeSate = nextStep() ? 8 : 2;

                    resetScroll();
                }

                if (key == '3') {
                    changeSate = nextStep() ? 9 : 3;

                    resetScroll();
                }

                break;
        }

        if (key == -1) {
            scroll(false);
            return 5;
        }

        if (key == -2) {
            scroll(true);//Down
            return 5;
        }

        return changeSate;
    }

    private void resetScroll() {
        scrollOffset = 0;
    }

    /**
     * Moves the first shown line by one; down stops once the last line is visible, up stops at 0,
     * and the return tells whether it moved.
     */
    private boolean scroll(boolean down) {
        boolean scrolled = false;

        if (down) {
            if (scrollOffset + visibleLines < lines.size()) {
                scrollOffset++;
                scrolled = true;
            }
        } else {
            if (scrollOffset > 0) {
                scrollOffset--;
                scrolled = true;
            }
        }

        return scrolled;
    }

    public final void paint(Graphics g) {
        // Black fill of the text panel (75 high) and the button bar under it (15 high).
        g.setColor(0);
        g.fillRect(1, 56, 174, 75);       
        g.fillRect(1, 131, 174, 15);
       

        if (backgroundImage != null) {
            int fx = 0;
          int fy = 0;
        
          // Tiles the image over 174 by 90 from (1,56), covering both panel and bar; whole tiles
          // come first, then clipped pieces for the remainders. For a 40 by 40 image that is 4 by
          // 2 whole tiles, a 14 wide strip on the right and a 10 high strip at the bottom.
          int gx = 174 / backgroundImage.getWidth();
          int hx = 174 % backgroundImage.getWidth();

           int gy = 90 / backgroundImage.getHeight();
           int hy = 90 % backgroundImage.getHeight();
            
   for (int j = 0; j < gy; ++j) {
   for (int i = 0; i < gx; ++i) {
       g.drawImage(backgroundImage, 1 + i *backgroundImage.getWidth(), 56+j * backgroundImage.getHeight(), 0);
   }

  if (hx > 0) {
        g.drawRegion(backgroundImage, 0, 0, hx, backgroundImage.getHeight(), 0,1 + gx * backgroundImage.getWidth(), 56 +j * backgroundImage.getHeight(), 0);
    }
   }
   if (hy > 0) {
   for (int i = 0; i < gx; ++i) {
        g.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), hy, 0,1 + i * backgroundImage.getWidth(), 56 +gy * backgroundImage.getHeight(), 0);
   }
   if (hx > 0) {
        g.drawRegion(backgroundImage, 0, 0, hx, hy, 0,1 + gx * backgroundImage.getWidth(), 56 +gy * backgroundImage.getHeight(), 0);
    }
   }


        }
        int column;
        int row = 0;
        int slotIndex = iconOrder.indexOf(slot);

        // Cells are 36 by 50 pixels; for example, slot 'y' is index 5, so column 0 of row 1, read
        // from (0,50).
        if (slotIndex > 4) {
            row = 1;
            column = slotIndex - 5;
        } else {
            column = slotIndex;
        }

        // The icon for index 0 is drawn at the left, every other icon at x 140.
        if (slotIndex == 0)
        {
	        g.drawRegion(iconImage, (column * 36), (row * 50), 36,50, 0, 0, 1, 0);
        }
        else
        {
	        g.drawRegion(iconImage, (column * 36), (row * 50), 36,50, 0, 140, 1, 0);
        }

        // Rows are font height plus one pixel; with an 11 pixel font that gives 75/12 = 6 visible
        // lines.
        visibleLines = 75 / (FontRenderer.getLineHeight() + 1);

        for (int i = scrollOffset;
                ((i < (scrollOffset + visibleLines)) && (i < lines.size()));
                ++i) {
            String line = lines.elementAt(i).toString();
            
                // A line starting with '#' is drawn centred on x 88 without the '#'.
                if (line.startsWith("#")) {                    
                    String newStr = line.substring(1, line.length());
                    FontRenderer.drawText(g, newStr,
                        88 - (FontRenderer.getTextWidth(newStr) >> 1),
                        56+ 5 + (i - scrollOffset) * (FontRenderer.getLineHeight() +1));
                }
                else {
                    // Lines starting with 1, 2 or 3 get a 10 by 10 grey box at the left edge,
                    // before their text.
                    if (line.startsWith("1") || line.startsWith("2") || line.startsWith("3")) {
                        g.setColor(0xC0C0C0);
                        g.drawRect(4, 60 +(i - scrollOffset) * (FontRenderer.getLineHeight() +1), 10, 10);
                    }
                  
                    FontRenderer.drawText(g, line, 7, 61 +(i - scrollOffset) * (FontRenderer.getLineHeight() +1));
                }

           
        }

        ///Вывод рамки
         g.setColor(0xA17E00);
        // Gold frames around the panel and the bar, with a divider at x 88 between the two labels.
        g.drawRect(1, 56, 174, 75);
        g.drawRect(1, 131, 174, 15);
        g.drawLine(88, 131, 88, 146);
        drawButtons(g, kind);

        g.setColor(0xFFFFFF);

        // An up arrow when lines are hidden above, and a down arrow when lines remain below.
        if (scrollOffset > 0) {
            g.drawLine(168, 58, 170, 58);
            g.drawLine(167, 59, 171, 59);
            g.drawLine(166, 60, 172, 60);
        }

        if ((scrollOffset + visibleLines) < lines.size()) {
            g.drawLine(166, 127, 172, 127);
            g.drawLine(167, 128, 171, 128);
            g.drawLine(168, 129, 170, 129);
        }
    }
}
