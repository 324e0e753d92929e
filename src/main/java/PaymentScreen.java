/*
 * Builds, word-wraps and paints a scrollable payment prompt, and sends the payment SMS. The
 * constructor reads a '#'-separated text resource and the application properties. It splices the
 * code and short number into three page texts, a header and a footer, and wraps each into a Vector
 * of lines. paint picks a page from state, and each page drawer stores lineCount and linesPerPage,
 * which scroll later uses to bound scrollOffset. sendPayment moves state to 1 or 2 depending on
 * what SmsSender reports, and setState routes states 0 and 3 through the static smsEnabled flag.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PaymentScreen {
    /**
     * Wrapped lines shown in state 0; like pageTwoLines and pageThreeLines, each entry is one
     * display row, and a leading '\r' marks it for centering.
     */
    private Vector pageOneLines;
    private Vector pageTwoLines;
    private Vector pageThreeLines;
    private Vector headerLines;
    private Vector footerLines;
    /**
     * Wrapped Payment-Text property lines, measured with the font field rather than FontRenderer;
     * this stays null when the property is absent.
     */
    private Vector paymentLines;
    private String shortNumber;
    private String paymentText;
    private String code;
    private String noSms;
    /**
     * Static, so a noSMS setting seen by any instance affects every later setState call.
     */
    public static boolean smsEnabled = true;
    Font font = Font.getFont(0, 3, 8);
    public boolean smsSent = false;
    /**
     * lineCount and linesPerPage are written by whichever page was drawn last; scroll reads them,
     * so scrolling is bounded by the most recent paint.
     */
    int lineCount;
    int linesPerPage;
    int scrollOffset = 0;
    /**
     * 0 draws page one, 1 the footer lines, 2 page three, 3 page two; paint draws nothing for
     * other values.
     */
    private int state = 0;

    public PaymentScreen() {
        String str;
        try {
            // If the resource cannot be read, the constructor returns before the properties are
            // read or any line vectors are built.
            str = ResourceReader.readText("/d", 2);
        } catch (Exception e) {
            return;
        }
        this.shortNumber = MidletMain.instance.getAppProperty("Short-Number");
        this.paymentText = MidletMain.instance.getAppProperty("Payment-Text");
        this.code = MidletMain.instance.getAppProperty("Code");
        this.noSms = MidletMain.instance.getAppProperty("noSMS");
        // Any noSMS value other than "0" turns off SMS and starts on the state-3 page.
        if (this.noSms != null && !this.noSms.equals("0")) {
            smsEnabled = false;
            this.state = 3;
        }
        // The resource holds the screen texts as '#'-separated sections
        int i = 0;
        // Text before the first '#' is skipped; section k is the text between the k-th and
        // (k+1)-th '#', so ten '#' marks are needed for the nine sections used below.
        int indexOf = str.indexOf('#');
        StringBuffer stringBuffer = new StringBuffer(str.length());
        int i2 = i;
        int indexOf2 = str.indexOf('#', indexOf + 1);
        stringBuffer.append(str.substring(indexOf + 1, indexOf2));
        int indexOf3 = str.indexOf('#', indexOf2 + 1);
        // Section 2 is kept because it is appended to both page one and page two.
        String substring = str.substring(indexOf2 + 1, indexOf3);
        stringBuffer.append('\n').append(substring);
        this.pageOneLines = wrapLines(stringBuffer.toString());
        // i2 is 0, so each delete clears the whole buffer before the next text is built.
        stringBuffer.delete(i2, stringBuffer.length());
        int indexOf4 = str.indexOf('#', indexOf3 + 1);
        stringBuffer.append(str.substring(indexOf3 + 1, indexOf4));
        int indexOf5 = str.indexOf('#', indexOf4 + 1);
        // Page two reads: section 3, a space, the code, section 4, the short number, ".", then a
        // newline and section 2.
        stringBuffer.append(' ').append(this.code).append(str.substring(indexOf4 + 1, indexOf5)).append(this.shortNumber).append(".\n").append(substring);
        this.pageTwoLines = wrapLines(stringBuffer.toString());
        stringBuffer.delete(i2, stringBuffer.length());
        int indexOf6 = str.indexOf('#', indexOf5 + 1);
        stringBuffer.append(str.substring(indexOf5 + 1, indexOf6));
        int indexOf7 = str.indexOf('#', indexOf6 + 1);
        // Page three reads: section 5, a newline, section 6, the code, a space, section 7, then
        // the short number.
        stringBuffer.append('\n').append(str.substring(indexOf6 + 1, indexOf7)).append(this.code).append(' ');
        int indexOf8 = str.indexOf('#', indexOf7 + 1);
        stringBuffer.append(str.substring(indexOf7 + 1, indexOf8)).append(this.shortNumber);
        this.pageThreeLines = wrapLines(stringBuffer.toString());
        stringBuffer.delete(i2, stringBuffer.length());
        int indexOf9 = str.indexOf('#', indexOf8 + 1);
        stringBuffer.append(str.substring(indexOf8 + 1, indexOf9));
        this.headerLines = wrapLines(stringBuffer.toString());
        stringBuffer.delete(i2, stringBuffer.length());
        // The footer is section 9, which ends at the tenth '#'.
        stringBuffer.append(str.substring(indexOf9 + 1, str.indexOf('#', indexOf9 + 1)));
        this.footerLines = wrapLines(stringBuffer.toString());
        stringBuffer.delete(i2, stringBuffer.length());
        if (this.paymentText != null) {
            this.paymentLines = wrapLinesWithFont(this.paymentText);
        }
    }

    /**
     * Greedy word wrap: the input is split on '\n', each paragraph is split on spaces, and words
     * are added to the current row until FontRenderer says the row would exceed 158 pixels. For
     * example, if "one two" measures over 158 px, "one " is emitted and "two" starts the next row.
     * Words keep their trailing space. A '\n' at the very end adds no empty row, because the outer
     * loop stops at the string length.
     */
    private static Vector wrapLines(String str) {
        Vector vector = new Vector();
        int i = 0;
        while (i < str.length()) {
            String str2 = "";
            int indexOf = str.indexOf("\n", i);
            if (indexOf == -1) {
                indexOf = str.length();
            }
            String substring = str.substring(i, indexOf);
            int i2 = indexOf + 1;
            int i3 = 0;
            while (i3 < substring.length()) {
                int indexOf2 = substring.indexOf(" ", i3);
                if (indexOf2 == -1) {
                    indexOf2 = substring.length();
                }
                String stringBuffer = new StringBuffer().append(str2).append(substring.substring(i3, indexOf2)).toString();
                // The width test leaves out the word's trailing space, so a row may end with a
                // space that lies past 158 px.
                if (FontRenderer.getTextWidth(stringBuffer) > 158) {
                    vector.addElement(str2);
                    // The word that overflowed becomes the start of the new row.
                    str2 = indexOf2 < substring.length() ? substring.substring(i3, indexOf2 + 1) : substring.substring(i3);
                } else {
                    str2 = indexOf2 < substring.length() ? new StringBuffer().append(str2).append(substring.substring(i3, indexOf2 + 1)).toString() : new StringBuffer().append(str2).append(substring.substring(i3)).toString();
                }
                i3 = indexOf2 + 1;
            }
            // Each paragraph emits its final partial row, so an empty paragraph (for example
            // "\n\n") yields an empty string.
            vector.addElement(str2);
            i = i2;
        }
        return vector;
    }

    /**
     * Same algorithm as wrapLines, but it measures with the font field. That matches how payment
     * lines are drawn through Graphics.drawString after setFont, and it is why this method is not
     * static.
     */
    private Vector wrapLinesWithFont(String str) {
        Vector vector = new Vector();
        int i = 0;
        while (i < str.length()) {
            String str2 = "";
            int indexOf = str.indexOf("\n", i);
            if (indexOf == -1) {
                indexOf = str.length();
            }
            String substring = str.substring(i, indexOf);
            int i2 = indexOf + 1;
            int i3 = 0;
            while (i3 < substring.length()) {
                int indexOf2 = substring.indexOf(" ", i3);
                if (indexOf2 == -1) {
                    indexOf2 = substring.length();
                }
                String stringBuffer = new StringBuffer().append(str2).append(substring.substring(i3, indexOf2)).toString();
                if (this.font.stringWidth(stringBuffer) > 158) {
                    vector.addElement(str2);
                    str2 = indexOf2 < substring.length() ? substring.substring(i3, indexOf2 + 1) : substring.substring(i3);
                } else {
                    str2 = indexOf2 < substring.length() ? new StringBuffer().append(str2).append(substring.substring(i3, indexOf2 + 1)).toString() : new StringBuffer().append(str2).append(substring.substring(i3)).toString();
                }
                i3 = indexOf2 + 1;
            }
            vector.addElement(str2);
            i = i2;
        }
        return vector;
    }

    /**
     * Draws up to two bottom labels on the last text line above y 220: str left-aligned at x 5,
     * and str2 right-aligned to end 5 px before x 176. Each draw swallows its own exception, so
     * one failed label does not stop the other.
     */
    private static void drawFooter(Graphics graphics, String str, String str2) {
        if (str != null) {
            try {
                FontRenderer.drawText(graphics, str, 5, 220 - FontRenderer.getLineHeight());
            } catch (Exception e) {
            }
        }
        if (str2 != null) {
            try {
                FontRenderer.drawText(graphics, str2, (176 - FontRenderer.getTextWidth(str2)) - 5, 220 - FontRenderer.getLineHeight());
            } catch (Exception e2) {
            }
        }
    }

    /**
     * true moves down one row, false moves up one row. Downward moves stop once the window reaches
     * the end: with lineCount 20 and linesPerPage 15, scrollOffset can rise to 5.
     */
    public final void scroll(boolean z) {
        if (!z) {
            if (this.scrollOffset > 0) {
                this.scrollOffset--;
            }
        } else if (this.scrollOffset + 1 + this.linesPerPage <= this.lineCount) {
            this.scrollOffset++;
        }
    }

    private void drawPageOne(Graphics graphics) {
        try {
            // Header rows are centered on x 88, 12 px apart, starting at y 10.
            for (int i = 0; i < this.headerLines.size(); i++) {
                FontRenderer.drawText(graphics, (String) this.headerLines.elementAt(i), 88 - (FontRenderer.getTextWidth((String) this.headerLines.elementAt(i)) / 2), 10 + (i * 12));
            }
            // This is the text area height, not a line height: the screen height less three text
            // lines and 4 px. With a 12 px line it is 220-36-4 = 180.
            int lineHeight = (220 - (FontRenderer.getLineHeight() * 3)) - 4;
            this.lineCount = this.pageOneLines.size();
            if (this.paymentLines != null) {
                this.lineCount += this.paymentLines.size();
            }
            // Each row takes one font line plus 1 px; 180 / 13 gives 13 visible rows.
            this.linesPerPage = lineHeight / (FontRenderer.getLineHeight() + 1);
            graphics.setColor(16777215);
            graphics.setFont(this.font);
            // Only the visible window from scrollOffset is drawn. Rows are centered vertically
            // around y 110 plus an 8 px shift; with a 180 px area the first row sits at 110-90+8 =
            // 28.
            for (int i2 = this.scrollOffset; i2 < this.linesPerPage + this.scrollOffset; i2++) {
                if (i2 < this.pageOneLines.size()) {
                    String obj = this.pageOneLines.elementAt(i2).toString();
                    // A leading '\r' marks a centered line
                    if (obj.charAt(0) == 13) {
                        String substring = obj.substring(1, obj.length());
                        FontRenderer.drawText(graphics, substring, 88 - (FontRenderer.getTextWidth(substring) >> 1), (110 - (lineHeight >> 1)) + ((i2 - this.scrollOffset) * (FontRenderer.getLineHeight() + 1)) + 8);
                    } else {
                        FontRenderer.drawText(graphics, obj, 11, (110 - (lineHeight >> 1)) + ((i2 - this.scrollOffset) * (FontRenderer.getLineHeight() + 1)) + 8);
                    }
                } else if (i2 < this.pageOneLines.size() + this.paymentLines.size()) {
                    String obj2 = this.paymentLines.elementAt(i2 - this.pageOneLines.size()).toString();
                    if (obj2.charAt(0) == 13) {
                        String substring2 = obj2.substring(1, obj2.length());
                        graphics.drawString(substring2, 88 - (FontRenderer.getTextWidth(substring2) >> 1), (110 - (lineHeight >> 1)) + ((i2 - this.scrollOffset) * (FontRenderer.getLineHeight() + 1)) + 8, 0);
                    } else {
                        // Anchor 0 is treated by MIDP as TOP|LEFT.
                        graphics.drawString(obj2, 11, (110 - (lineHeight >> 1)) + ((i2 - this.scrollOffset) * (FontRenderer.getLineHeight() + 1)) + 8, 0);
                    }
                } else {
                    // The loop stops once both vectors are used up.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Page one is the only page that draws both the left credit text and the right footer
        // text.
        drawFooter(graphics, SoftStrings.creditText, SoftStrings.footerText);
    }

    /**
     * Same layout and scrolling as drawPageOne, but over pageTwoLines, and the footer shows only
     * the right-hand text.
     */
    private void drawPageTwo(Graphics graphics) {
        try {
            for (int i = 0; i < this.headerLines.size(); i++) {
                FontRenderer.drawText(graphics, (String) this.headerLines.elementAt(i), 88 - (FontRenderer.getTextWidth((String) this.headerLines.elementAt(i)) / 2), 10 + (i * 12));
            }
            int lineHeight = (220 - (FontRenderer.getLineHeight() * 3)) - 4;
            this.lineCount = this.pageTwoLines.size();
            if (this.paymentLines != null) {
                this.lineCount += this.paymentLines.size();
            }
            this.linesPerPage = lineHeight / (FontRenderer.getLineHeight() + 1);
            graphics.setColor(16777215);
            graphics.setFont(this.font);
            for (int i2 = this.scrollOffset; i2 < this.linesPerPage + this.scrollOffset; i2++) {
                if (i2 < this.pageTwoLines.size()) {
                    String obj = this.pageTwoLines.elementAt(i2).toString();
                    if (obj.charAt(0) == 13) {
                        String substring = obj.substring(1, obj.length());
                        FontRenderer.drawText(graphics, substring, 88 - (FontRenderer.getTextWidth(substring) >> 1), (110 - (lineHeight >> 1)) + ((i2 - this.scrollOffset) * (FontRenderer.getLineHeight() + 1)) + 8);
                    } else {
                        FontRenderer.drawText(graphics, obj, 11, (110 - (lineHeight >> 1)) + ((i2 - this.scrollOffset) * (FontRenderer.getLineHeight() + 1)) + 8);
                    }
                } else if (i2 < this.pageTwoLines.size() + this.paymentLines.size()) {
                    String obj2 = this.paymentLines.elementAt(i2 - this.pageTwoLines.size()).toString();
                    if (obj2.charAt(0) == 13) {
                        String substring2 = obj2.substring(1, obj2.length());
                        graphics.drawString(substring2, 88 - (FontRenderer.getTextWidth(substring2) >> 1), (110 - (lineHeight >> 1)) + ((i2 - this.scrollOffset) * (FontRenderer.getLineHeight() + 1)) + 8, 0);
                    } else {
                        graphics.drawString(obj2, 11, (110 - (lineHeight >> 1)) + ((i2 - this.scrollOffset) * (FontRenderer.getLineHeight() + 1)) + 8, 0);
                    }
                } else {
                    // Drawing the footer before this early return keeps it from being drawn a
                    // second time below.
                    drawFooter(graphics, null, SoftStrings.footerText);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawFooter(graphics, null, SoftStrings.footerText);
    }

    /**
     * Draws a page without a header or scrolling, always from row 0. The area allows two text
     * lines for the footer instead of three, and the rows are shifted down 25 px. It still updates
     * lineCount and linesPerPage, so scroll uses page three's sizes after this page is shown.
     */
    private void drawPageThree(Graphics graphics) {
        try {
            int lineHeight = (220 - (FontRenderer.getLineHeight() << 1)) - 4;
            this.lineCount = this.pageThreeLines.size();
            this.linesPerPage = lineHeight / (FontRenderer.getLineHeight() + 1);
            graphics.setColor(16777215);
            for (int i = 0; i < this.linesPerPage + 0 && i < this.pageThreeLines.size(); i++) {
                String obj = this.pageThreeLines.elementAt(i).toString();
                if (obj.charAt(0) == 13) {
                    String substring = obj.substring(1, obj.length());
                    FontRenderer.drawText(graphics, substring, 88 - (FontRenderer.getTextWidth(substring) >> 1), (110 - (lineHeight >> 1)) + ((i - 0) * (FontRenderer.getLineHeight() + 1)) + 25);
                } else {
                    FontRenderer.drawText(graphics, obj, 11, (110 - (lineHeight >> 1)) + ((i - 0) * (FontRenderer.getLineHeight() + 1)) + 25);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawFooter(graphics, null, SoftStrings.footerText);
    }

    /**
     * The SMS is sent at most once per instance: after a success, later calls only set state 1. A
     * failure sets state 2 and leaves smsSent false, so the next call tries again.
     */
    public final void sendPayment() {
        if (!this.smsSent) {
            this.smsSent = SmsSender.sendSms(this.code, this.shortNumber);
            if (!this.smsSent) {
                this.state = 2;
                return;
            }
        }
        this.state = 1;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Requests for 0 or 3 are resolved from smsEnabled, so a noSMS setup never returns to page
     * one. Other values are stored without checks.
     */
    public final void setState(int i) {
        if (i == 0 || i == 3) {
            this.state = smsEnabled ? 0 : 3;
        } else {
            this.state = i;
        }
    }

    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                drawPageOne(graphics);
                return;
            case 1:
                // State 1 shows the footer section centered on x 88, 12 px apart, from y 100.
                for (int i = 0; i < this.footerLines.size(); i++) {
                    FontRenderer.drawText(graphics, (String) this.footerLines.elementAt(i), 88 - (FontRenderer.getTextWidth((String) this.footerLines.elementAt(i)) / 2), 100 + (i * 12));
                }
                drawFooter(graphics, null, SoftStrings.footerText);
                return;
            case 2:
                drawPageThree(graphics);
                return;
            case 3:
                drawPageTwo(graphics);
                return;
            default:
                return;
        }
    }
}
