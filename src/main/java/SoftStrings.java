// SoftStrings holds UI text labels from the "/soft" resource file.
// Parsed once at initialization and stored as public static strings used by the menus.
public final class SoftStrings {

    public static String titleText;       // Label 1

    public static String okText;          // Label 2, right soft key on most menu screens

    public static String backText;        // Label 3, left soft key on the high score screen

    public static String leftKey;         // Label 4, left soft key on credits/info screens

    public static String rightKey;        // Label 5, right soft key on credits/info screens

    public static String selectText;      // Label 6, left soft key on the settings menu

    public static String hintText;        // Label 7

    public static String aboutText;       // Label 8

    public static String creditText;      // Label 9

    public static String footerText;      // Label 10
    

   public static void loadSoftStrings() {
      String file = "/soft";
      String text = "";
      String marker = "#";
      try {
         text = ResourceReader.readText(file, 2);
      }
      catch(Exception e) {
         System.out.println(new StringBuffer().append("Exception durion init Soft Strings ").append(e.toString()).toString());
         return;
      }
      int nextStart = text.indexOf(marker);
      int segEnd = text.indexOf(marker, nextStart + 1);
      titleText = text.substring(nextStart + 1, segEnd);
      nextStart = text.indexOf(marker, segEnd + 1);
      okText = text.substring(segEnd + 1, nextStart);
      segEnd = text.indexOf(marker, nextStart + 1);
      backText = text.substring(nextStart + 1, segEnd);
      nextStart = text.indexOf(marker, segEnd + 1);
      leftKey = text.substring(segEnd + 1, nextStart);
      segEnd = text.indexOf(marker, nextStart + 1);
      rightKey = text.substring(nextStart + 1, segEnd);
      nextStart = text.indexOf(marker, segEnd + 1);
      selectText = text.substring(segEnd + 1, nextStart);
      segEnd = text.indexOf(marker, nextStart + 1);
      hintText = text.substring(nextStart + 1, segEnd);
      nextStart = text.indexOf(marker, segEnd + 1);
      aboutText = text.substring(segEnd + 1, nextStart);
      segEnd = text.indexOf(marker, nextStart + 1);
      creditText = text.substring(nextStart + 1, segEnd);
      nextStart = text.indexOf(marker, segEnd + 1);
      footerText = text.substring(segEnd + 1, nextStart);
   }
}
