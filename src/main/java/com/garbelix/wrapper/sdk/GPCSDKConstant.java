/*
 * Groups SDK-wide constants: push registration result messages, the GPCLoginType enum with its
 * string mapping, platform name strings, and enums for payment stores, translation type, device ID
 * strategy, GPCIDC, CDN type, families, message state, config format, push business type, PayDNS,
 * order type and app source. The only logic sits in GPCLoginType, which converts between its
 * constants and the ThirdAccountPlatformType and GuestAccountPlatformType strings in both
 * directions, and in PaymentType and GPCFamily, which attach a fixed string to each constant.
 */
package com.garbelix.wrapper.sdk;

import android.text.TextUtils;

public class GPCSDKConstant {

    /**
     * 推送设备注册结果的消息提示
     */
    public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";
    public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";
    public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";
    public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";

    /**
     * NONE is the fallback for unknown strings and maps back to an empty string; every other
     * constant has exactly one platform string, so such a value survives a round trip through
     * getLoginTypeValue and getInstanceFromTypeName.
     */
    public static enum GPCLoginType {
        NONE,
        GUEST,
        GOOGLE_PLAY,
        GPC,
        Email,
        FACEBOOK,
        PHONE_NO,
        WECHAT,
        AMAZON,
        VK, // Vkontakte social networking online media and social networking service based in Russia.
        TWITTER,
        LINE,
        INSTAGRAM,
        GPC_PASSPORT;

        /**
         * Compares typeName against each platform string with TextUtils.equals, which is exact and
         * case-sensitive; for example "googleplus" gives GOOGLE_PLAY, while "GooglePlus", null or
         * ThirdAccountPlatformType.ALL_TYPE fall through to NONE.
         */
        public static final GPCLoginType getInstanceFromTypeName(String typeName) {
            GPCLoginType type = GPCLoginType.NONE;
            if (TextUtils.equals(ThirdAccountPlatformType.FACEBOOK, typeName)) {
                type = GPCLoginType.FACEBOOK;
            } else if (TextUtils.equals(ThirdAccountPlatformType.GOOGLE_PLAY, typeName)) {
                type = GPCLoginType.GOOGLE_PLAY;
            } else if (TextUtils.equals(ThirdAccountPlatformType.TWITTER, typeName)) {
                type = GPCLoginType.TWITTER;
            } else if (TextUtils.equals(ThirdAccountPlatformType.WECHAT, typeName)) {
                type = GPCLoginType.WECHAT;
            } else if (TextUtils.equals(ThirdAccountPlatformType.VK, typeName)) {
                type = GPCLoginType.VK;
            } else if (TextUtils.equals(ThirdAccountPlatformType.LINE, typeName)) {
                type = GPCLoginType.LINE;
            } else if (TextUtils.equals(ThirdAccountPlatformType.INSTAGRAM, typeName)) {
                type = GPCLoginType.INSTAGRAM;
            } else if (TextUtils.equals(ThirdAccountPlatformType.AMAZON, typeName)) {
                type = GPCLoginType.AMAZON;
            } else if (TextUtils.equals(ThirdAccountPlatformType.PHONE_NO, typeName)) {
                type = GPCLoginType.PHONE_NO;
            } else if (TextUtils.equals(ThirdAccountPlatformType.GPC, typeName)) {
                type = GPCLoginType.GPC;
            } else if (TextUtils.equals(GuestAccountPlatformType.GUEST, typeName)) {
                type = GPCLoginType.GUEST;
            } else if (TextUtils.equals(ThirdAccountPlatformType.EMAIL, typeName)) {
                type = GPCLoginType.Email;
            } else if (TextUtils.equals(ThirdAccountPlatformType.GPC_PASSPORT, typeName)) {
                type = GPCLoginType.GPC_PASSPORT;
            } else {
                type = GPCLoginType.NONE;
            }
            return type;
        }

        /**
         * Inverse of getInstanceFromTypeName: returns the platform string for type, e.g. Email
         * gives "email" and GPC_PASSPORT gives "gpcaccount"; NONE hits the default branch and
         * returns the empty string the method starts with.
         */
        public static String getLoginTypeValue(GPCLoginType type) {
            String loginTypeValue = "";
            try {
                switch (type) {
                    case GPC:
                        loginTypeValue = ThirdAccountPlatformType.GPC;
                        break;
                    case FACEBOOK:
                        loginTypeValue = ThirdAccountPlatformType.FACEBOOK;
                        break;
                    case GOOGLE_PLAY:
                        loginTypeValue = ThirdAccountPlatformType.GOOGLE_PLAY;
                        break;
                    case GUEST:
                        loginTypeValue = GuestAccountPlatformType.GUEST;
                        break;
                    case Email:
                        loginTypeValue = ThirdAccountPlatformType.EMAIL;
                        break;
                    case PHONE_NO:
                        loginTypeValue = ThirdAccountPlatformType.PHONE_NO;
                        break;
                    case WECHAT:
                        loginTypeValue = ThirdAccountPlatformType.WECHAT;
                        break;
                    case AMAZON:
                        loginTypeValue = ThirdAccountPlatformType.AMAZON;
                        break;
                    case VK:
                        loginTypeValue = ThirdAccountPlatformType.VK;
                        break;
                    case TWITTER:
                        loginTypeValue = ThirdAccountPlatformType.TWITTER;
                        break;
                    case LINE:
                        loginTypeValue = ThirdAccountPlatformType.LINE;
                        break;
                    case INSTAGRAM:
                        loginTypeValue = ThirdAccountPlatformType.INSTAGRAM;
                        break;
                    case GPC_PASSPORT:
                        loginTypeValue = ThirdAccountPlatformType.GPC_PASSPORT;
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException is caught here; after it the method still returns
                // the empty string it started with.
                e.printStackTrace();
            }
            return loginTypeValue;
        }
    }

    /**
     * GUEST stands apart from the third-party platform strings, and GPCLoginType reads it for the
     * GUEST case in both conversions.
     */
    public class GuestAccountPlatformType {
        public static final String GUEST = "guest";
    }

    /**
     * Platform strings used by GPCLoginType; GOOGLE_PLAY's value "googleplus" and GPC_PASSPORT's
     * "gpcaccount" differ from their constant names, so compare against these constants rather
     * than lower-cased enum names.
     */
    public class ThirdAccountPlatformType {
        public static final String GPC = "gpc";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String GOOGLE_PLAY = "googleplus";
        public static final String LINE = "line";
        public static final String WECHAT = "wechat";
        public static final String VK = "vk";
        public static final String INSTAGRAM = "instagram";
        /**
         * ALL_TYPE has no GPCLoginType counterpart and converts to NONE.
         */
        public static final String ALL_TYPE = "all_type";
        public static final String EMAIL = "email";
        public static final String PHONE_NO = "phone_no";
        public static final String AMAZON = "amazon";
        public static final String GPC_PASSPORT = "gpcaccount";
    }

    /**
     * Each store constant carries a lowercase string exposed through getName; AMAZON's string
     * equals ThirdAccountPlatformType.AMAZON.
     */
    public enum PaymentType {
        // google商店
        GOOGLE_PLAY("google_play"),
        // 伊朗bazaar
        BAZAAR("bazaar"),
        // = samsung
        SAMSUNG("samsung"),
        // = 华为
        HUAWEI("huawei"),
        // = tstore
        TSTORE("tstore"),
        AMAZON("amazon");

        /**
         * Set once by the constructor and never reassigned inside this enum.
         */
        private String name;

        /**
         * Runs once per constant when the enum class is initialised, storing the literal given in
         * that constant's declaration.
         */
        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum GPCTranslationType {
        NORMAL,
        NAME,
    }

    /**
     * ID Type
     */
    public enum DeviceIdStrategy {
        LEGACY,

        STANDARD,
    }

    public enum GPCIDC {
        SND,
        TW,
        SG,
        EU,
    }

    public enum CDNType {
        STATIC_ADDRESS,
        DYNAMIC_ADDRESS;
    }

    public enum GPCFamily {
        Global,
        FantasyPlus,
        GamesHub,
        Skyrise,
        LegendGames,
        XinhanGame,
        SkyUnion,
        TianyueNet;

        /**
         * Returns a fixed six-character code per family; each of the eight constants has its own
         * case, and the default branch returns the same code as Skyrise.
         */
        public final String toCode() {
            switch (this) {
                case Global: return "bmbkf3";
                case Skyrise: return "momtwz";
                case SkyUnion: return "4nycqa";
                case XinhanGame: return "uzyty1";
                case TianyueNet: return "hcuovk";
                case FantasyPlus: return "ysilu9";
                case GamesHub: return "kpjj5y";
                case LegendGames: return "5rv9ma";
                default: return "momtwz";
            }
        }
    }

    public enum GPCMobileDeviceMessageState {
        OFFLINE_ARRIVAL,
        OFFLINE_READ,
        ONLINE_ARRIVAL;
    }

    public enum GPCAppConfigContentFormat {
        DEFAULT,
        JSON,
        XML;
    }

    public enum PushMessageBusinessType {
        CRM,
        SDK;
    }

    public enum PayDNS {
        PAY_SKYUNION,
        PAY_APP_GPC;
    }

    /**
     * A single comma-separated string of ten-digit ids with no spaces between entries, so
     * splitting on "," yields the ids directly.
     */
    public static final String LO_GAME_IDS = "1051029902,1051019902,1051039902,1051049902,1051059902,1051069902,1051079902,1051089902,1051099902,1051109902,1051119902,1051129902,1051139902,1051149902,1051159902,1051169902,1051179902,1051189902,1051199902,1051209902,1051219902," +
            "1051019905,1051029905,1051039905,1051049905,1051059905,1051069905,1051079905,1051089905,1051099905,1051109905,1051119905,1051129905,1051139905,1051149905,1051159905,1051169905,1051179905,1051189905," +
            "1051089911";

    public static enum OrderType {
        NORMAL,
        FRAUD_REPAY
    }

    public enum GPCAppSource {
        REMOTE,
        LOCAL,
        RESCUE,
    }

}
