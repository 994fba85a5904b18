/*
 * Keeps one shared, reusable record of the current turn instruction (command code, roundabout
 * exit, text and distance) and notes whether the latest update altered any of it, so a caller can
 * tell if a notification needs refreshing. Each call to get writes its arguments into the same
 * static instance and sets the changed flag, which isChanged then reports. getCommandDrawable
 * reads the stored command and exit to choose an icon resource, passing roundabout codes to
 * getRbCommandDrawable. Icon and flag always describe the state left by the most recent get, so
 * get must come first.
 */
package com.brilabex.aura.notification.route;

import androidx.annotation.DrawableRes;

import com.brilabex.aura.R;

/**
 * Singleton holder of the last instruction; callers never create instances and only obtain the
 * shared one through get.
 */
public class RouteNotificationInstruction {
    /**
     * The only instance. Every get returns this same object, so a reference kept by a caller sees
     * the values written by later get calls.
     */
    private static final RouteNotificationInstruction INSTANCE = new RouteNotificationInstruction();
    /**
     * Instruction code as passed to get. Before any get it is the int default 0, which
     * getCommandDrawable maps to the right-keep icon.
     */
    private int command;
    /**
     * Exit number used only for the roundabout codes. Any value outside the range listed here
     * makes getRbCommandDrawable return 0.
     */
    private int rbExit; //1..8 (be aware of uk rb)
    /**
     * Public, so callers read them directly. Both start null, so the first get always sets
     * changed, because a non-null argument never equals null. Assigning them directly skips the
     * change check done in get.
     */
    public String distance, text;
    /**
     * True only if the latest get stored at least one value that differed from what was held
     * before.
     */
    private boolean changed;


    /**
     * Private so that INSTANCE stays the only object and all state flows through get.
     */
    private RouteNotificationInstruction(){

    }

    /**
     * Compares each argument with the stored value and overwrites only the ones that differ,
     * raising changed for any difference. text and distance must not be null, since equals is
     * called on them. Example: get(8, 0, "A", "200 m") followed by get(8, 0, "A", "150 m") changes
     * only distance, and isChanged is then true. A third identical call leaves it false.
     */
    public static RouteNotificationInstruction get(int command, int rbExit, String text, String distance) {
        // Cleared first so the flag reflects this call only, not some earlier update.
        INSTANCE.changed = false;

        if (command != INSTANCE.command) {
            INSTANCE.changed = true;
            INSTANCE.command = command;
        }
        if (rbExit != INSTANCE.rbExit) {
            INSTANCE.changed = true;
            INSTANCE.rbExit = rbExit;
        }

        // The argument is the receiver, so a still-null stored text compares unequal and gets
        // replaced instead of throwing.
        if (!text.equals(INSTANCE.text)) {
            INSTANCE.changed = true;
            INSTANCE.text = text;
        }
        if(!distance.equals(INSTANCE.distance)) {
            INSTANCE.changed = true;
            INSTANCE.distance = distance;
        }
        return INSTANCE;
    }

    /**
     * Chooses a roundabout icon from the code and the exit number. Codes 23 to 30 select angles 45
     * to 360 in steps of 45, and 32 to 39 select the uk set. Example: code 25 with exit 3 returns
     * direction_round_135_3. Code 31 and any other unlisted code match no case and give 0.
     */
    private int getRbCommandDrawable(int rbCommand, int rbExit) {
        switch (rbCommand) {
            // Each inner switch accepts exactly exits 1 to 8 and returns. Control falls to the
            // next case only when the exit is outside that range, and every later inner switch
            // then misses too. So, for example, code 23 with exit 0 runs through all of them and
            // reaches the final return 0, never an icon from another angle.
            case 23:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_45_1;
                    case 2:
                        return R.drawable.direction_round_45_2;
                    case 3:
                        return R.drawable.direction_round_45_3;
                    case 4:
                        return R.drawable.direction_round_45_4;
                    case 5:
                        return R.drawable.direction_round_45_5;
                    case 6:
                        return R.drawable.direction_round_45_6;
                    case 7:
                        return R.drawable.direction_round_45_7;
                    case 8:
                        return R.drawable.direction_round_45_8;
                }
                //no break
            case 24:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_90_1;
                    case 2:
                        return R.drawable.direction_round_90_2;
                    case 3:
                        return R.drawable.direction_round_90_3;
                    case 4:
                        return R.drawable.direction_round_90_4;
                    case 5:
                        return R.drawable.direction_round_90_5;
                    case 6:
                        return R.drawable.direction_round_90_6;
                    case 7:
                        return R.drawable.direction_round_90_7;
                    case 8:
                        return R.drawable.direction_round_90_8;
                }
                //no break
            case 25:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_135_1;
                    case 2:
                        return R.drawable.direction_round_135_2;
                    case 3:
                        return R.drawable.direction_round_135_3;
                    case 4:
                        return R.drawable.direction_round_135_4;
                    case 5:
                        return R.drawable.direction_round_135_5;
                    case 6:
                        return R.drawable.direction_round_135_6;
                    case 7:
                        return R.drawable.direction_round_135_7;
                    case 8:
                        return R.drawable.direction_round_135_8;
                }
                //no break
            case 26:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_180_1;
                    case 2:
                        return R.drawable.direction_round_180_2;
                    case 3:
                        return R.drawable.direction_round_180_3;
                    case 4:
                        return R.drawable.direction_round_180_4;
                    case 5:
                        return R.drawable.direction_round_180_5;
                    case 6:
                        return R.drawable.direction_round_180_6;
                    case 7:
                        return R.drawable.direction_round_180_7;
                    case 8:
                        return R.drawable.direction_round_180_8;
                }
                //no break
            case 27:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_225_1;
                    case 2:
                        return R.drawable.direction_round_225_2;
                    case 3:
                        return R.drawable.direction_round_225_3;
                    case 4:
                        return R.drawable.direction_round_225_4;
                    case 5:
                        return R.drawable.direction_round_225_5;
                    case 6:
                        return R.drawable.direction_round_225_6;
                    case 7:
                        return R.drawable.direction_round_225_7;
                    case 8:
                        return R.drawable.direction_round_225_8;
                }
                //no break
            case 28:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_270_1;
                    case 2:
                        return R.drawable.direction_round_270_2;
                    case 3:
                        return R.drawable.direction_round_270_3;
                    case 4:
                        return R.drawable.direction_round_270_4;
                    case 5:
                        return R.drawable.direction_round_270_5;
                    case 6:
                        return R.drawable.direction_round_270_6;
                    case 7:
                        return R.drawable.direction_round_270_7;
                    case 8:
                        return R.drawable.direction_round_270_8;
                }
                //no break
            case 29:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_315_1;
                    case 2:
                        return R.drawable.direction_round_315_2;
                    case 3:
                        return R.drawable.direction_round_315_3;
                    case 4:
                        return R.drawable.direction_round_315_4;
                    case 5:
                        return R.drawable.direction_round_315_5;
                    case 6:
                        return R.drawable.direction_round_315_6;
                    case 7:
                        return R.drawable.direction_round_315_7;
                    case 8:
                        return R.drawable.direction_round_315_8;
                }
                //no break
            case 30:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_360_1;
                    case 2:
                        return R.drawable.direction_round_360_2;
                    case 3:
                        return R.drawable.direction_round_360_3;
                    case 4:
                        return R.drawable.direction_round_360_4;
                    case 5:
                        return R.drawable.direction_round_360_5;
                    case 6:
                        return R.drawable.direction_round_360_6;
                    case 7:
                        return R.drawable.direction_round_360_7;
                    case 8:
                        return R.drawable.direction_round_360_8;
                }
                //no break
            case 32:
                // The uk set runs in the opposite direction: code 32 gives the 360 icons and each
                // later code steps down by 45, ending with 39 at 45.
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_uk_360_1;
                    case 2:
                        return R.drawable.direction_round_uk_360_2;
                    case 3:
                        return R.drawable.direction_round_uk_360_3;
                    case 4:
                        return R.drawable.direction_round_uk_360_4;
                    case 5:
                        return R.drawable.direction_round_uk_360_5;
                    case 6:
                        return R.drawable.direction_round_uk_360_6;
                    case 7:
                        return R.drawable.direction_round_uk_360_7;
                    case 8:
                        return R.drawable.direction_round_uk_360_8;
                }
                //no break
            case 33:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_uk_315_1;
                    case 2:
                        return R.drawable.direction_round_uk_315_2;
                    case 3:
                        return R.drawable.direction_round_uk_315_3;
                    case 4:
                        return R.drawable.direction_round_uk_315_4;
                    case 5:
                        return R.drawable.direction_round_uk_315_5;
                    case 6:
                        return R.drawable.direction_round_uk_315_6;
                    case 7:
                        return R.drawable.direction_round_uk_315_7;
                    case 8:
                        return R.drawable.direction_round_uk_315_8;
                }
                //no break
            case 34:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_uk_270_1;
                    case 2:
                        return R.drawable.direction_round_uk_270_2;
                    case 3:
                        return R.drawable.direction_round_uk_270_3;
                    case 4:
                        return R.drawable.direction_round_uk_270_4;
                    case 5:
                        return R.drawable.direction_round_uk_270_5;
                    case 6:
                        return R.drawable.direction_round_uk_270_6;
                    case 7:
                        return R.drawable.direction_round_uk_270_7;
                    case 8:
                        return R.drawable.direction_round_uk_270_8;
                }
                //no break
            case 35:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_uk_225_1;
                    case 2:
                        return R.drawable.direction_round_uk_225_2;
                    case 3:
                        return R.drawable.direction_round_uk_225_3;
                    case 4:
                        return R.drawable.direction_round_uk_225_4;
                    case 5:
                        return R.drawable.direction_round_uk_225_5;
                    case 6:
                        return R.drawable.direction_round_uk_225_6;
                    case 7:
                        return R.drawable.direction_round_uk_225_7;
                    case 8:
                        return R.drawable.direction_round_uk_225_8;
                }
                //no break
            case 36:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_uk_180_1;
                    case 2:
                        return R.drawable.direction_round_uk_180_2;
                    case 3:
                        return R.drawable.direction_round_uk_180_3;
                    case 4:
                        return R.drawable.direction_round_uk_180_4;
                    case 5:
                        return R.drawable.direction_round_uk_180_5;
                    case 6:
                        return R.drawable.direction_round_uk_180_6;
                    case 7:
                        return R.drawable.direction_round_uk_180_7;
                    case 8:
                        return R.drawable.direction_round_uk_180_8;
                }
                //no break
            case 37:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_uk_135_1;
                    case 2:
                        return R.drawable.direction_round_uk_135_2;
                    case 3:
                        return R.drawable.direction_round_uk_135_3;
                    case 4:
                        return R.drawable.direction_round_uk_135_4;
                    case 5:
                        return R.drawable.direction_round_uk_135_5;
                    case 6:
                        return R.drawable.direction_round_uk_135_6;
                    case 7:
                        return R.drawable.direction_round_uk_135_7;
                    case 8:
                        return R.drawable.direction_round_uk_135_8;
                }
                //no break
            case 38:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_uk_90_1;
                    case 2:
                        return R.drawable.direction_round_uk_90_2;
                    case 3:
                        return R.drawable.direction_round_uk_90_3;
                    case 4:
                        return R.drawable.direction_round_uk_90_4;
                    case 5:
                        return R.drawable.direction_round_uk_90_5;
                    case 6:
                        return R.drawable.direction_round_uk_90_6;
                    case 7:
                        return R.drawable.direction_round_uk_90_7;
                    case 8:
                        return R.drawable.direction_round_uk_90_8;
                }
                //no break
            case 39:
                switch (rbExit) {
                    case 1:
                        return R.drawable.direction_round_uk_45_1;
                    case 2:
                        return R.drawable.direction_round_uk_45_2;
                    case 3:
                        return R.drawable.direction_round_uk_45_3;
                    case 4:
                        return R.drawable.direction_round_uk_45_4;
                    case 5:
                        return R.drawable.direction_round_uk_45_5;
                    case 6:
                        return R.drawable.direction_round_uk_45_6;
                    case 7:
                        return R.drawable.direction_round_uk_45_7;
                    case 8:
                        return R.drawable.direction_round_uk_45_8;
                }
        }
        // Reached only for an unknown code or an exit outside 1 to 8. It gives 0 rather than a
        // drawable id.
        return 0;
    }

    /**
     * Maps the command stored by the last get to an icon resource. Codes that are not listed, such
     * as 1, 3, 15 or 31, return 0 instead of an id.
     */
    @DrawableRes
    public int getCommandDrawable() {
        switch (command) {
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                // The roundabout codes are the only ones where the icon also depends on rbExit, so
                // both values are passed on.
                return getRbCommandDrawable(command, rbExit);
            // Two different codes share the straight icon.
            case 16:
            case 42:
                return R.drawable.direction_straight;
            // Even codes 0 to 14 alternate right then left, going through keep, 45, 90 and 135. 17
            // and 18 give right and left 180.
            case 0:
                return R.drawable.direction_right_keep;
            case 2:
                return R.drawable.direction_left_keep;
            case 4:
                return R.drawable.direction_right_45;
            case 6:
                return R.drawable.direction_left_45;
            case 8:
                return R.drawable.direction_right_90;
            case 10:
                return R.drawable.direction_left_90;
            case 12:
                return R.drawable.direction_right_135;
            case 14:
                return R.drawable.direction_left_135;
            case 17:
                return R.drawable.direction_right_180;
            case 18:
                return R.drawable.direction_left_180;
            // 19 and 20 both give the finish icon.
            case 19:
                return R.drawable.direction_finish;
            case 20:
                return R.drawable.direction_finish;
            case 40:
                return R.drawable.direction_ferry;
            case 43:
                return R.drawable.direction_exit_right;
            case 44:
                return R.drawable.direction_exit_left;
            case 41:
                return R.drawable.direction_border_crossing;
            case 45:
                return R.drawable.direction_highway;
        }
        return 0;
    }

    /**
     * Reports only the outcome of the most recent get. Reading it again without another get
     * returns the same value, and changes made directly to the public fields never set it.
     */
    public boolean isChanged() {
        return changed;
    }
}
