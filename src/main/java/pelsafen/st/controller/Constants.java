package pelsafen.st.controller;

public class Constants {
    public static String mac;
    public static String current_chan;
    public static String tid;
    public static String timereq = "http://timeshift.example/ts.php?";
    public static int minseek;
    public static boolean isTime;
}
