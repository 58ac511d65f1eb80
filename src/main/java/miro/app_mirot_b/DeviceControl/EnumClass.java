/*
 * Nested enums name the value sets that device commands and screens use; implementing the
 * interface lets a class use them unqualified, as AR05_DC does.
 */
package miro.app_mirot_b.DeviceControl;

public interface EnumClass {
    public enum HC_STATE{H,M,L,OFF}
    public enum TIMER_VALUE{NINE,EIGHT,SEVEN,SIX,FIVE,FOUR,THREE,TWO,ONE,OFF}
    public enum MOOD_BRIGHTNESS{ONE,TWO,THREE,FOUR,FIVE}
    public enum MOOD_COLOR{NONE,ICEWHITE,YELLOWWHITE,LIME,YELLOWGREEN,DAWNBLUE,EMERALDGREEN,BLUE,LILACMAGENTA,CHERRYBLOSSOM,PALEPEACHWHITE,GRAPEFRUIT,CANDLE,set}
    public enum MOOD_TYPE{RANDOM,FIXED,SELECTED}
}
