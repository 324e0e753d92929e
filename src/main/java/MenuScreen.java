import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// MenuScreen manages multiple game screens and menu navigation.
// Handles: title menu, settings menu, text screens loaded from a resource file
// (scrollable lists included) and soft key labels.
public final class MenuScreen {

    public int screen;                     // Current active screen (0=title, 2=menu, 7=info, 8=about, 9=credits)
    public int option;                     // Selected option in the settings menu (0 or 1)
    public int animState;                  // Arrow animation state: left (-2), right (2), or static (0)
    private int frameTick;                 // Frame counter for animation timing
    private int cursor;                    // Selected menu item index
    private int width;                     // Screen width in pixels
    private int height;                    // Screen height in pixels
    private boolean[] selected;            // Array of 9 booleans: can each cursor position be selected?
    private boolean useSelectionMode;      // true if using cursor-based selection (menu items)
    private Image arrowImage;              // Arrow image drawn on the title screen
    /**
     * Face 0, style 3 and size 8 are MIDP's FACE_SYSTEM, STYLE_BOLD | STYLE_ITALIC and SIZE_SMALL.
     */
    Font font = Font.getFont(0, 3, 8);    // Font for drawing GameScreen.siteUrl
    private String file_name;              // Resource filename for text data
    private Vector helpLines;              // List of help text lines for help screen
    private Vector scoreLines;             // List of leaderboard entries
    private Vector creditLines;            // List of credit text lines
    private Vector aboutLines;             // List of about screen text lines
    private String[] labelTextData;        // Settings menu labels (on/off pairs)
    private String[] menuItems;            // All menu item texts
    private Vector highScoreLines;         // List of high score display lines
    private Vector infoLines;              // List of info screen text lines
    /**
     * scrollList never moves this below 0, and stops moving it down once the last line is on
     * screen.
     */
    private int scrollIndex;               // Scrolling offset for help/score lists
    /**
     * Written by paintHelpList and paintScores on every paint. scrollList uses whatever the last
     * painted list left here.
     */
    int visibleLines;                      // Number of lines currently visible on screen
    int maxHighlight;                      // Total number of lines in the current scrollable list

    /**
     * Constructor: initializes menu system with all menu text from resource file.
     * Parses: menu items, settings labels, help text, leaderboard, info, credits, high score and about screens.
     *
     * @param w Screen width in pixels
     * @param h Screen height in pixels
     * @param useModeFlag true if using cursor-based selection (menu items)
     */
    public MenuScreen(int w, int h, boolean useModeFlag) {
        this.screen = 9;                       // Start on credits screen
        this.animState = 0;                    // Animation state init
        this.cursor = 0;                       // Cursor at top
        // Width must be set before parsing, because wrapText measures each line against it.
        this.width = w;                        // Store screen width
        this.height = h;                       // Store screen height
        this.file_name = "/m1.ru";             // Resource file path
        // Nine cursor slots. menuItems needs at least nine entries, because paintTitle's list mode
        // indexes 8 - i.
        this.selected = new boolean[9];        // Init selection array (9 items)

        // All menu items are selectable by default
        for (int i = 0; i < 9; i++) {
            setSelected(i, true);
        }
        this.useSelectionMode = useModeFlag;   // Use selection mode or simple menu

        // Menu item 1 is hidden by default
        setSelected(1, false);

        // Parse menu resource file to extract all menu data
        try {
            // The text holds nine '@' markers around eight sections, in this order: menu items,
            // settings labels, help, leaderboard, info, credits, high score and about. Text before
            // the first '@' is ignored.
            String menuData = ResourceReader.readText(this.file_name, 2);
            file_name = null;  // Clear reference to free memory

            // Extract menu items section (between @ markers, items separated by #)
            int sectionStart = menuData.indexOf("@");
            // With no '@' at all, both indexes are -1 and substring throws. The outer catch then
            // leaves every parsed field null.
            int sectionEnd = menuData.indexOf("@", sectionStart + 1);
            String menuItemsSection = menuData.substring(sectionStart + 1, sectionEnd);
            int itemCount = 0;
            String separator = new Character('#').toString();

            // Count menu items separated by #
            int pos = 0;
            // Searching from pos + 1 skips the leading '#', so the count is one more than the
            // number of later '#'.
            do {
                pos = menuItemsSection.indexOf(separator, pos + 1);
                itemCount++;
            } while (pos != -1);

            // Parse menu items into array
            this.menuItems = new String[itemCount - 1];
            int startIdx = 0;
            for (int i = 0; i < this.menuItems.length; i++) {
                int endIdx = menuItemsSection.indexOf(separator, startIdx + 1);
                // Each item runs from just after one '#' to the next. The section must start with
                // '#' or its first character is lost, and "##" yields an empty item.
                this.menuItems[i] = menuItemsSection.substring(startIdx + 1, endIdx);
                startIdx = endIdx;
            }

            // Extract settings labels section
            sectionStart = sectionEnd;
            // Each section's closing '@' is also the next section's opening one.
            sectionEnd = menuData.indexOf("@", sectionEnd + 1);
            String labelSection = menuData.substring(sectionStart + 1, sectionEnd);

            // Parse label pairs
            itemCount = 0;
            pos = 0;
            do {
                pos = labelSection.indexOf(separator, pos + 1);
                itemCount++;
            } while (pos != -1);
            // Same '#' format as the menu items. paintMenu needs at least four labels.
            this.labelTextData = new String[itemCount - 1];
            startIdx = 0;
            for (int i = 0; i < this.labelTextData.length; i++) {
                int endIdx = labelSection.indexOf(separator, startIdx + 1);
                this.labelTextData[i] = labelSection.substring(startIdx + 1, endIdx);
                startIdx = endIdx;
            }

            // Extract help text section
            sectionStart = sectionEnd;
            sectionEnd = menuData.indexOf("@", sectionEnd + 1);
            String helpSection = menuData.substring(sectionStart + 1, sectionEnd);
            // The empty Vector is assigned first, so a failed wrap leaves an empty list rather
            // than null. A missing closing '@' throws into the outer catch instead, leaving this
            // list and all later lists null.
            this.helpLines = new Vector();
            try {
                this.helpLines = wrapText(helpSection);  // Wrap long help lines
            } catch (Exception e) {}

            // Extract leaderboard section
            sectionStart = sectionEnd;
            sectionEnd = menuData.indexOf("@", sectionEnd + 1);
            String scoreSection = menuData.substring(sectionStart + 1, sectionEnd);
            this.scoreLines = new Vector();
            try {
                this.scoreLines = wrapText(scoreSection);
            } catch (Exception e) {}

            // Extract info text section
            sectionStart = sectionEnd;
            sectionEnd = menuData.indexOf("@", sectionEnd + 1);
            String infoSection = menuData.substring(sectionStart + 1, sectionEnd);
            this.infoLines = new Vector();
            try {
                this.infoLines = wrapText(infoSection);
            } catch (Exception e) {}

            // Extract credits section
            sectionStart = sectionEnd;
            sectionEnd = menuData.indexOf("@", sectionEnd + 1);
            String creditSection = menuData.substring(sectionStart + 1, sectionEnd);
            this.creditLines = new Vector();
            try {
                this.creditLines = wrapText(creditSection);
            } catch (Exception e) {}

            // Extract high score (game over) section
            sectionStart = sectionEnd;
            sectionEnd = menuData.indexOf("@", sectionEnd + 1);
            String hiScoreSection = menuData.substring(sectionStart + 1, sectionEnd);
            this.highScoreLines = new Vector();
            try {
                this.highScoreLines = wrapText(hiScoreSection);
            } catch (Exception e) {}

            // Extract about section
            String aboutSection = menuData.substring(sectionEnd + 1, menuData.indexOf("@", sectionEnd + 1));
            this.aboutLines = new Vector();
            try {
                this.aboutLines = wrapText(aboutSection);
            } catch (Exception e) {}

        } catch (Exception e) {
            // Resource parsing failed; remaining fields stay null
        }

        // Load arrow image if not already loaded
        Image arrowImages = this.arrowImage;
        if (arrowImages == null) {
            try {
                this.arrowImage = Image.createImage("/arrow.png");
            } catch (Exception e) {
                // A non-null image keeps the drawRegion calls in paintTitle working when the
                // resource is absent.
                this.arrowImage = Image.createImage(1, 1); // Fallback 1x1 image
            }
        }

        // Hide menu item 6 if GameScreen.siteUrl is not set
        if (GameScreen.siteUrl == null) {
            // Slot 6 is only hidden from cursor and title-list navigation. Its text is still used
            // as the high score screen title.
            setSelected(6, false);
        }
    }

    /**
     * Sets selection state for a menu item.
     * Selected items can be navigated to; unselected items are skipped.
     *
     * @param idx Menu item index (0-8)
     * @param state true if selectable, false if hidden
     */
    public final void setSelected(int idx, boolean state) {
        // An idx outside 0-8 throws ArrayIndexOutOfBoundsException.
        this.selected[idx] = state;
    }

    /**
     * Wraps text to fit screen width and breaks on newlines.
     * Used for help text, credits, leaderboards, etc.
     *
     * @param text Multi-line string with \n delimiters
     * @return Vector of wrapped text lines (width-constrained)
     */
    private Vector wrapText(String text) {
        Vector lines = new Vector();
        int pos = 0;
        // A trailing newline adds no empty last line, because the loop stops once pos reaches the
        // length. Blank lines in between do give empty entries.
        while (pos < text.length()) {
            // Find next newline from pos onwards
            int newline;
            if ((newline = text.indexOf("\n", pos)) == -1) {
                newline = text.length();
            }
            String currentLine = text.substring(pos, newline);
            pos = newline + 1;  // Move past newline

            // Word-wrap the current line
            String wrappedLine = "";
            int wordStart = 0;
            while (wordStart < currentLine.length()) {
                int wordEnd;
                if ((wordEnd = currentLine.indexOf(" ", wordStart)) == -1) {
                    wordEnd = currentLine.length();
                }
                // Check if adding next word fits on current line
                if (FontRenderer.getTextWidth(wrappedLine + currentLine.substring(wordStart, wordEnd)) > this.width - 14 - 4) {
                    // Width exceeded; finalize current line and start new one
                    lines.addElement(wrappedLine);
                    // Words are never split. A word wider than the limit is kept whole and its
                    // line overflows.
                    wrappedLine = wordEnd < currentLine.length() ? currentLine.substring(wordStart, wordEnd + 1) : currentLine.substring(wordStart);
                } else {
                    // Word fits; add to current line
                    wrappedLine += wordEnd < currentLine.length() ? currentLine.substring(wordStart, wordEnd + 1) : currentLine.substring(wordStart);
                }
                // This steps past the space. After the last word it passes the length and ends the
                // loop.
                wordStart = wordEnd + 1;
            }
            lines.addElement(wrappedLine);  // Add final line (even if empty)
        }
        return lines;
    }

    /**
     * Moves cursor to next/previous selectable item.
     * Skips unselected items; wraps around at 0/8.
     *
     * @param moveDown true to move cursor forward, false to move back
     */
    public final void moveCursor(boolean moveDown) {
        // At least one slot must be selectable, or this search never ends.
        if (moveDown) {
            // Find next selectable item
            do {
                this.cursor++;
                if (this.cursor >= 9) {
                    this.cursor = 0;
                }
            } while (!this.selected[this.cursor]);
            this.animState = 2;  // Start right arrow animation
        } else {
            // Find previous selectable item
            do {
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = 8;
                }
            } while (!this.selected[this.cursor]);
            this.animState = -2;  // Start left arrow animation
        }
        // With frameTick at 0, paintTitle draws the nudged arrow for two paints before returning
        // to static.
        this.frameTick = 0;  // Reset animation counter
    }

    /**
     * Returns current cursor position.
     *
     * @return Cursor index (0-8 for menu items)
     */
    public final int getCursor() {
        return this.cursor;
    }

    /**
     * Resets cursor to a default position.
     * If item 8 is selectable, use it; otherwise use 0.
     */
    public final void resetCursor() {
        // Slot 0 is used whenever slot 8 is not selectable, even if slot 0 itself is hidden.
        this.cursor = this.selected[8] ? 8 : 0;
    }

    /**
     * Switches between the two settings options.
     * Wraps around: 0 -> 1 -> 0
     *
     * @param toggleUp true to increment option, false to decrement
     */
    public final void changeOption(boolean toggleUp) {
        // option stays within 0..1: from 1, moving up gives 0; from 0, moving down gives 1.
        if (toggleUp) {
            this.option++;
            if (this.option < 2) {
                return;
            }
            this.option = 0;
        } else {
            this.option--;
            if (this.option >= 0) {
                return;
            }
            this.option = 1;
        }
    }

    /**
     * Applies selected option value.
     *   0 = toggle sound
     *   1 = toggle vibration
     *   2 = cycle zone
     *
     * @return true if the zone option was applied, false otherwise
     */
    public final boolean activate() {
        switch (this.option) {
            case 0:  // Toggle all sound
                MusicPlayer.toggleSound();
                break;
            case 1:  // Toggle vibration
                MusicPlayer.vibrationEnabled = !MusicPlayer.vibrationEnabled;
                break;
            case 2:  // Zone selection
                // Keeps zone within 1..5, e.g. 5 advances to 1.
                GameScreen.zone++;
                if (GameScreen.zone > 5) {
                    GameScreen.zone = 1;  // Cycle back to zone 1
                }
        }
        // Callers get true only for option 2, after the zone has already advanced.
        return this.option == 2;  // Return true only for zone option
    }

    /**
     * Renders the current menu screen.
     * Dispatches to appropriate screen handler based on this.screen state.
     *
     * @param g Graphics context
     */
    public final void paint(Graphics g) {
        // Screen 1, and any value outside 0 and 2-9, draws nothing.
        switch (this.screen) {
            case 0:
                paintTitle(g);
                break;
            case 2:
                paintMenu(g);
                break;
            case 3:
                paintSplash(g);
                break;
            case 4:
                paintHelpList(g);
                break;
            case 5:
                paintScores(g);
                break;
            case 6:
                paintGameOver(g);
                break;
            case 7:
                paintInfo(g);
                break;
            case 8:
                paintAbout(g);
                break;
            case 9:
                paintCredits(g);
        }
    }

    /**
     * Renders credits screen.
     *
     * @param g Graphics context
     */
    private void paintCredits(Graphics g) {
        // Lines are centered on x = 88, with no regard to width. Example: with line height 10, y
        // is 95, the first line lands at 105 and each following line is 11 lower.
        int y = 110 - (FontRenderer.getLineHeight() * 3 >> 1);  // Start centered vertically
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        // Render each credit line
        for (int i = 0; i < this.creditLines.size(); i++) {
            FontRenderer.drawText(g, (String) this.creditLines.elementAt(i), 88 - (FontRenderer.getTextWidth((String) this.creditLines.elementAt(i)) >> 1), y + FontRenderer.getLineHeight() + i * (FontRenderer.getLineHeight() + 1));
        }
        paintSoftKeys(g, SoftStrings.leftKey, SoftStrings.rightKey);
    }

    /**
     * Renders soft key labels at bottom of screen.
     * Left key at bottom left, right key at bottom right.
     *
     * @param g Graphics context
     * @param softLeft Left soft key label (or null to hide)
     * @param softRight Right soft key label (or null to hide)
     */
    private void paintSoftKeys(Graphics g, String softLeft, String softRight) {
        if (softLeft != null) {
            // Both labels sit one line height above the bottom edge, 5 px in from their own side.
            FontRenderer.drawText(g, softLeft, 5, this.height - FontRenderer.getLineHeight());
        }
        if (softRight != null) {
            FontRenderer.drawText(g, softRight, this.width - FontRenderer.getTextWidth(softRight) - 5, this.height - FontRenderer.getLineHeight());
        }
    }

    /**
     * Renders the title menu screen.
     * If useSelectionMode: shows the selected item between two arrows.
     * If not: shows selectable menu items listed vertically.
     *
     * @param g Graphics context
     */
    private void paintTitle(Graphics g) {
        if (this.useSelectionMode) {
            // ── Selection mode: current item with arrows ───────────────────
            // Draw title bar at bottom
            g.setColor(0);
            g.fillRect(0, this.height - 30, this.width, 30);
            // The item text is centered one line height plus 5 px above the bottom, inside the 30
            // px bar.
            FontRenderer.drawText(g, this.menuItems[getCursor()], this.width / 2 - FontRenderer.getTextWidth(this.menuItems[getCursor()]) / 2, this.height - FontRenderer.getLineHeight() - 5);

            // Draw arrows; the one in the direction of movement is nudged by one pixel
            switch (this.animState) {
                case -2:
                    // Moving back: left arrow nudged left
                    this.frameTick++;
                    if (this.frameTick >= 2) {
                        this.frameTick = 0;
                        this.animState = 0;
                    }
                    // Transform 0 draws the image as is and 2 (Sprite.TRANS_MIRROR) mirrors it, so
                    // one image serves both arrows. Anchor 0 means TOP | LEFT.
                    g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 0, 20, 203, 0);
                    g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, 140, 203, 0);
                    break;
                case 0:
                    // Static: show arrows at normal position
                    g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 0, 21, 203, 0);
                    g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, 140, 203, 0);
                    break;
                case 2:
                    // Moving forward: right arrow nudged right
                    this.frameTick++;
                    if (this.frameTick >= 2) {
                        this.frameTick = 0;
                        this.animState = 0;
                    }
                    g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 0, 21, 203, 0);
                    g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, 141, 203, 0);
                    break;
            }
        } else {
            // ── Simple mode: list all menu items ────────────────────────────
            g.setColor(0);
            g.fillRect(0, 0, this.width, 220);
            int visibleCount = 0;
            // Walks from slot 8 down to 0 and stacks items upward from the bottom. Slot 8
            // therefore sits lowest, and hidden slots leave no gap.
            for (int i = 0; i < 9; i++) {
                if (this.selected[8 - i]) {
                    FontRenderer.drawText(g, this.menuItems[8 - i], this.width / 2 - FontRenderer.getTextWidth(this.menuItems[8 - i]) / 2, this.height - (visibleCount + 1) * (FontRenderer.getLineHeight() + 2) - 2);
                    visibleCount++;  // Count selectable items for positioning
                }
            }
        }
    }

    /**
     * Renders the settings menu.
     * Shows: sound toggle, vibration toggle, and soft keys.
     *
     * @param g Graphics context
     */
    private void paintMenu(Graphics g) {
        int centerX = this.width >> 1;
        // Two rows of line height + 3, plus 6 px. Example: line height 10 gives 32, and with
        // height 220 menuY is 105 - 16 = 89.
        int menuHeight = 2 * (FontRenderer.getLineHeight() + 3) + 6;
        int menuX = centerX - 60;
        int menuY = (this.height - FontRenderer.getLineHeight()) / 2 - (menuHeight / 2);

        // Fill background
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        // Draw menu title
        FontRenderer.drawText(g, this.menuItems[2], this.width / 2 - FontRenderer.getTextWidth(this.menuItems[2]) / 2, FontRenderer.getLineHeight() + 5);

        // Draw highlight box for current option
        g.setColor(0x1A7329);
        // The box moves down one row per option; with line height 10, option 1 puts it at menuY +
        // 16. It is 113 px wide and starts 56 px left of center.
        g.fillRect(menuX + 4, menuY + this.option * (FontRenderer.getLineHeight() + 3) + 3, 113, FontRenderer.getLineHeight() + 3);

        // Draw option labels (labels[0]/[1] for sound, labels[2]/[3] for vibration)
        int soundLabel = MusicPlayer.isSoundEnabled() ? 0 : 1;
        FontRenderer.drawText(g, this.labelTextData[soundLabel], centerX - FontRenderer.getTextWidth(this.labelTextData[soundLabel]) / 2, menuY + 4);
        int vibrationLabel = MusicPlayer.vibrationEnabled ? 2 : 3;
        FontRenderer.drawText(g, this.labelTextData[vibrationLabel], centerX - FontRenderer.getTextWidth(this.labelTextData[vibrationLabel]) / 2, menuY + (FontRenderer.getLineHeight() + 3) + 5);

        // Draw soft keys
        paintSoftKeys(g, SoftStrings.selectText, SoftStrings.okText);
    }

    /**
     * Renders the about screen.
     *
     * @param g Graphics context
     */
    private void paintAbout(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        // About lines are centered on width / 2, starting one line height down. This screen has no
        // soft keys.
        for (int i = 0; i < this.aboutLines.size(); i++) {
            FontRenderer.drawText(g, (String) this.aboutLines.elementAt(i), this.width / 2 - FontRenderer.getTextWidth((String) this.aboutLines.elementAt(i)) / 2, FontRenderer.getLineHeight() + i * (FontRenderer.getLineHeight() + 1));
        }
    }

    /**
     * Renders an empty black screen with the right soft key label.
     *
     * @param g Graphics context
     */
    private void paintSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        paintSoftKeys(g, null, SoftStrings.okText);
    }

    /**
     * Resets help/leaderboard scroll position to top.
     */
    public final void resetScroll() {
        this.scrollIndex = 0;
    }

    /**
     * Scrolls help/leaderboard list up or down by one line.
     * Returns false if already at list limits.
     *
     * @param down true to scroll down, false to scroll up
     * @return true if scrolled, false if at limit
     */
    public final boolean scrollList(boolean down) {
        if (down) {
            // Example: 20 lines with 8 visible lets scrollIndex reach 12. A list no longer than
            // the view never scrolls down.
            if (this.scrollIndex + this.visibleLines < this.maxHighlight) {
                this.scrollIndex++;
                return true;
            }
        } else if (this.scrollIndex > 0) {
            this.scrollIndex--;
            return true;
        }
        return false;
    }

    /**
     * Renders help text screen with scrolling lines.
     * Shows as many lines as fit on screen; user can scroll through all help text.
     *
     * @param g Graphics context
     */
    private void paintHelpList(Graphics g) {
        try {
            // The view is 220 px minus two line heights and 4 px. Line height 10 gives 196 px and
            // 17 visible lines.
            int visibleHeight = 220 - (FontRenderer.getLineHeight() << 1) - 4;
            // Refreshed on every paint so that scrollList sees this list's size.
            this.maxHighlight = this.helpLines.size();
            this.visibleLines = visibleHeight / (FontRenderer.getLineHeight() + 1);

            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);
            g.setColor(0xFFFFFF);

            // Render visible lines with scroll offset
            for (int i = this.scrollIndex; i < this.visibleLines + this.scrollIndex && i < this.helpLines.size(); i++) {
                String line = this.helpLines.elementAt(i).toString();
                String drawLine;
                int xPos;
                if (line.startsWith("#")) {
                    // Centered line (marked with #)
                    drawLine = line.substring(1, line.length());
                    xPos = 88 - (FontRenderer.getTextWidth(drawLine) >> 1);
                } else {
                    drawLine = line;
                    xPos = 11;  // Left-aligned
                }
                // The block is centered on y = 110. With line height 10 the first row lands at 13
                // and rows step by 11.
                FontRenderer.drawText(g, drawLine, xPos, 110 - (visibleHeight >> 1) + (i - this.scrollIndex) * (FontRenderer.getLineHeight() + 1) + 1);
            }
            paintSoftKeys(g, null, SoftStrings.okText);
        } catch (Exception e) {
            e.printStackTrace();  // Log error but don't crash
        }
    }

    /**
     * Renders leaderboard screen with scrolling entries.
     *
     * @param g Graphics context
     */
    private void paintScores(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        this.maxHighlight = this.scoreLines.size();
        // Rows are drawn 2 line heights apart starting at y = 45, but the count divides by 2 line
        // heights + 1. Line height 10 gives 8 rows, at 45, 65 and so on down to 185.
        this.visibleLines = 175 / (2 * FontRenderer.getLineHeight() + 1);
        FontRenderer.drawText(g, this.menuItems[5], this.width / 2 - FontRenderer.getTextWidth(this.menuItems[5]) / 2, FontRenderer.getLineHeight() + 5);
        try {
            for (int i = this.scrollIndex; i < this.visibleLines + this.scrollIndex && i < this.scoreLines.size(); i++) {
                String scoreEntry = this.scoreLines.elementAt(i).toString();
                FontRenderer.drawText(g, scoreEntry, this.width / 2 - FontRenderer.getTextWidth(scoreEntry) / 2, 45 + 2 * (i - this.scrollIndex) * FontRenderer.getLineHeight());
            }
        } catch (Exception e) {}
        paintSoftKeys(g, null, SoftStrings.okText);
    }

    /**
     * Renders the high score screen.
     * Shows the high score lines and GameScreen.siteUrl if set.
     *
     * @param g Graphics context
     */
    private void paintGameOver(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        // Holds the index of the last line drawn, and the URL goes one row below it. With no lines
        // it stays 0 and the URL takes row 1; with 3 lines and line height 10 the URL is at 105.
        int lastScoreY = 0;
        try {
            for (int i = 0; i < this.highScoreLines.size(); i++) {
                String scoreLine = this.highScoreLines.elementAt(i).toString();
                FontRenderer.drawText(g, scoreLine, this.width / 2 - FontRenderer.getTextWidth(scoreLine) / 2, 45 + 2 * i * FontRenderer.getLineHeight());
                lastScoreY = i;
            }
        } catch (Exception e) {}
        g.setColor(0xFFFFFF);
        // The URL is drawn with this MIDP font, not FontRenderer. Anchor 0 means TOP | LEFT.
        g.setFont(this.font);
        if (GameScreen.siteUrl != null) {
            g.drawString(GameScreen.siteUrl, this.width / 2 - this.font.stringWidth(GameScreen.siteUrl) / 2, 45 + 2 * (lastScoreY + 1) * FontRenderer.getLineHeight(), 0);
        }
        // menuItems[6] is the title, drawn after the list and the URL.
        FontRenderer.drawText(g, this.menuItems[6], this.width / 2 - FontRenderer.getTextWidth(this.menuItems[6]) / 2, FontRenderer.getLineHeight() + 5);
        paintSoftKeys(g, SoftStrings.backText, SoftStrings.okText);
    }

    /**
     * Renders the info screen.
     *
     * @param g Graphics context
     */
    private void paintInfo(Graphics g) {
        // Same layout as paintCredits, with menuItems[7] as a title above it.
        int startY = 110 - (FontRenderer.getLineHeight() * 3 >> 1);
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        FontRenderer.drawText(g, this.menuItems[7], this.width / 2 - FontRenderer.getTextWidth(this.menuItems[7]) / 2, FontRenderer.getLineHeight() + 5);
        for (int i = 0; i < this.infoLines.size(); i++) {
            FontRenderer.drawText(g, (String) this.infoLines.elementAt(i), 88 - (FontRenderer.getTextWidth((String) this.infoLines.elementAt(i)) >> 1), startY + FontRenderer.getLineHeight() + i * (FontRenderer.getLineHeight() + 1));
        }
        paintSoftKeys(g, SoftStrings.leftKey, SoftStrings.rightKey);
    }
}
