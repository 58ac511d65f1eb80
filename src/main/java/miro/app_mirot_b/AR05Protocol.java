package miro.app_mirot_b;

class AR05Protocol extends MRProtocol {

    // MOD [auto - 1], [manual - 0]
    // HC [high - 3], [medium - 2], [low - 1], [off - 0]
    // TMR [9h - 9], [8h - 8], [7h - 7], [6h - 6], [5h - 5], [4h - 4], [3h - 3], [2h - 2], [1h - 1], [off - 0]
    AR05Protocol() {

        // Overrides the MRProtocol fields so commands built with arProtocol carry AR05 codes. The
        // HARU values are seconds, as their comments give.
        TAG = "AR05Protocol";
        VAL_DEVICE_NAME = "AR05";
        VAL_ALL = "ALL";

        VAL_MOD_AUTO = "1";
        VAL_MOD_MANUAL = "0";

        VAL_HC_OFF = "0";
        VAL_HC_L = "1";
        VAL_HC_M = "2";
        VAL_HC_H = "3";

        // The timer code equals the hours, with 0 meaning off; "3" is a three-hour timer.
        VAL_TMR_OFF = "0";
        VAL_TMR_1H = "1";
        VAL_TMR_2H = "2";
        VAL_TMR_3H = "3";
        VAL_TMR_4H = "4";
        VAL_TMR_5H = "5";
        VAL_TMR_6H = "6";
        VAL_TMR_7H = "7";
        VAL_TMR_8H = "8";
        VAL_TMR_9H = "9";

        VAL_MOD_HARU1 = "60";   // 60s
        VAL_MOD_HARU2 = "40";   // 40s
        VAL_MOD_HARU3 = "20";   // 20s

    }
}
