package pelsafen.st.fire;

public class Shared {
    public static String SN;
}
