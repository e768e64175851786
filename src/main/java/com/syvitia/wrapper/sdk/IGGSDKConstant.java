/*
 * Groups the SDK's shared constants: enums for push business, app config source, IDC, CDN type,
 * family, order, payment, device-id strategy and translation, plus strings for login platform
 * names, a game id list and push registration messages. The only logic is in IGGLoginType, which
 * maps each login type to its platform type name and back. It draws the names from
 * ThirdAccountPlatformType and GuestAccountPlatformType, so both directions use the same strings.
 */
package com.syvitia.wrapper.sdk;

import android.text.TextUtils;

/**
 * Define constants of IGG SDK.
 */
public class IGGSDKConstant {


    public enum PushMessageBusinessType {
        /**
         * 推送至CRM服务。
         */
        CRM,
        /**
         * 推送至SDK服务。
         */
        SDK
    }

    public enum IGGAppSource {
        /**
         * App config is from a remote server.
         */
        REMOTE,
        /**
         * App config is from local assets file.
         */
        LOCAL,
        RESCUE


    }

    public enum IGGIDC {
        SND, TW, SG, EU;
    }

    public enum CDNType {
        STATIC_ADDRESS, DYNAMIC_ADDRESS
    }

    /**
     * Passed to IGGEnvHelper's passport URL methods, which hand it to ServiceURLMatcherContext to
     * choose a host.
     */
    public enum IGGFamily {
        IGG, FantasyPlus, GamesHub;
    }

    public enum OrderType {
        /**
         * 普通的订单。
         */
        NORMAL,
        /**
         * 防盗号补单的订单。
         */
        FRAUD_REPAY
    }

    /**
     * Each constant carries a lowercase string separate from the enum name; for example,
     * GOOGLE_PLAY.getName() returns "google_play" while GOOGLE_PLAY.name() returns "GOOGLE_PLAY".
     */
    public enum PaymentType {
        GOOGLE_PLAY("google_play"),
        BAZAAR("bazaar"),
        SAMSUNG("samsung"),
        HUAWEI("huawei"),
        TSTORE("tstore"),
        AMAZON("amazon");
        /**
         * Set once by the constructor and only read through getName; it does not affect the enum's
         * own name().
         */
        private String name;

        private PaymentType(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    public enum PayDNS {
        PAY_SKYUNION,
        PAY_APP_IGG
    }

    public enum DeviceIdStrategy {
        LEGACY,
        STANDARD
    }

    /**
     * Login type names of third-party account platforms.
     */
    public class ThirdAccountPlatformType {
        /**
         * facebook login.
         */
        public static final String FACEBOOK = "facebook";
        /**
         * google login.
         */
        public static final String GOOGLE_PLAY = "googleplus";
        /**
         * IGG login.
         */
        public static final String IGG = "igg";
        /**
         * email login.
         */
        public static final String EMAIL = "email";
        /**
         * phone login.
         */
        public static final String PHONE_NO = "phone_no";
        /**
         * wechat login.
         */
        public static final String WECHAT = "wechat";
        /**
         * amazon login.
         */
        public static final String AMAZON = "amazon";
        /**
         * vk login.
         */
        public static final String VK = "vk";
        /**
         * twitter login.
         */
        public static final String TWITTER = "twitter";
        /**
         * line login.
         */
        public static final String LINE = "line";
        /**
         * instagram login.
         */
        public static final String INSTAGRAM = "instagram";
        /**
         * igg-passport login.
         *
         */
        public static final String IGG_PASSPORT = "iggaccount";

        /**
         * Not handled by IGGLoginType.getInstanceFromTypeName, so this name maps to
         * IGGLoginType.NONE.
         */
        public static final String ALL_TYPE = "all_type";
    }

    /**
     * Guest login type.
     */
    public class GuestAccountPlatformType {
        /**
         * Guest login type name.
         */
        public static final String GUEST = "guest";
    }

    /**
     * Every constant except NONE has a type name among the string constants above.
     * getLoginTypeValue and getInstanceFromTypeName are inverses for those thirteen, so converting
     * a type to its name and back returns the same type.
     */
    public enum IGGLoginType {

        /**
         * Result of getInstanceFromTypeName for any unknown or null name; getLoginTypeValue maps
         * it to an empty string.
         */
        NONE,
        /**
         * Guest login. Get its type name by IGGLoginType.getLoginTypeValue(IGGLoginType.GUEST).
         *
         * @see GuestAccountPlatformType#GUEST
         */
        GUEST,
        /**
         * Its type name is "googleplus", not the "google_play" used by PaymentType.GOOGLE_PLAY.
         */
        GOOGLE_PLAY,
        IGG,
        /**
         * Mixed-case constant name; its type name is "email".
         */
        Email,
        FACEBOOK,
        PHONE_NO,
        WECHAT,
        AMAZON,
        VK,
        TWITTER,
        LINE,
        INSTAGRAM,
        /**
         * Its type name is "iggaccount" and is not derived from the constant name.
         */
        IGG_PASSPORT;

        /**
         * Compares the name with each platform string through TextUtils.equals, which is exact,
         * case-sensitive and accepts null. Because all thirteen strings differ, the order of the
         * checks does not change the result. For example, "googleplus" gives GOOGLE_PLAY, while
         * "Facebook", "all_type" or null give NONE.
         */
        public static final IGGLoginType getInstanceFromTypeName(String typeName) {
            if (TextUtils.equals(ThirdAccountPlatformType.FACEBOOK, typeName)) {
                return FACEBOOK;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.GOOGLE_PLAY, typeName)) {
                return GOOGLE_PLAY;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.TWITTER, typeName)) {
                return TWITTER;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.WECHAT, typeName)) {
                return WECHAT;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.VK, typeName)) {
                return VK;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.LINE, typeName)) {
                return LINE;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.INSTAGRAM, typeName)) {
                return INSTAGRAM;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.AMAZON, typeName)) {
                return IGGLoginType.AMAZON;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.PHONE_NO, typeName)) {
                return PHONE_NO;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.IGG, typeName)) {
                return IGG;
            }
            if (TextUtils.equals(GuestAccountPlatformType.GUEST, typeName)) {
                return GUEST;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.EMAIL, typeName)) {
                return Email;
            }
            if (TextUtils.equals(ThirdAccountPlatformType.IGG_PASSPORT, typeName)) {
                return IGG_PASSPORT;
            }
            return IGGLoginType.NONE;
        }

        /**
         * Starts from an empty string and overwrites it for every constant except NONE, which
         * takes the default branch. A null argument makes the switch throw a NullPointerException;
         * the IllegalArgumentException catch does not handle it, so it reaches the caller.
         */
        public static String getLoginTypeValue(IGGLoginType iggLoginType) {
            String loginTypeName = "";
            try {
                switch (iggLoginType) {
                    case GUEST:
                        loginTypeName = GuestAccountPlatformType.GUEST;
                        break;
                    case GOOGLE_PLAY:
                        loginTypeName = ThirdAccountPlatformType.GOOGLE_PLAY;
                        break;
                    case IGG:
                        loginTypeName = ThirdAccountPlatformType.IGG;
                        break;
                    case Email:
                        loginTypeName = ThirdAccountPlatformType.EMAIL;
                        break;
                    case FACEBOOK:
                        loginTypeName = ThirdAccountPlatformType.FACEBOOK;
                        break;
                    case PHONE_NO:
                        loginTypeName = ThirdAccountPlatformType.PHONE_NO;
                        break;
                    case WECHAT:
                        loginTypeName = ThirdAccountPlatformType.WECHAT;
                        break;
                    case AMAZON:
                        loginTypeName = ThirdAccountPlatformType.AMAZON;
                        break;
                    case VK:
                        loginTypeName = ThirdAccountPlatformType.VK;
                        break;
                    case TWITTER:
                        loginTypeName = ThirdAccountPlatformType.TWITTER;
                        break;
                    case LINE:
                        loginTypeName = ThirdAccountPlatformType.LINE;
                        break;

                    case INSTAGRAM:
                        loginTypeName = ThirdAccountPlatformType.INSTAGRAM;
                        break;
                    case IGG_PASSPORT:
                        loginTypeName = ThirdAccountPlatformType.IGG_PASSPORT;
                        break;
                    case NONE:
                    default:
                        // NONE and any unlisted constant leave loginTypeName empty.
                        break;

                }
            } catch (IllegalArgumentException e) {
                // Reached only if an IllegalArgumentException is raised inside the switch; the
                // name assigned so far is still returned.
                e.printStackTrace();
            }
            return loginTypeName;
        }

    }

    /****设备消息(Push message)****/

    /**
     * The sending status of the push message.
     */
    public enum IGGMobileDeviceMessageState {
        OFFLINE_ARRIVAL,
        OFFLINE_READ,
        ONLINE_ARRIVAL,
    }

    /**
     * One string of comma-separated ids joined across three literals. Each later literal starts
     * with a comma, so splitting on ',' yields no empty entries.
     */
    public static final String LO_GAME_IDS = "1051029902,1051019902,1051039902,1051049902,1051059902,1051069902,1051079902,1051089902,1051099902,1051109902,1051119902,1051129902,1051139902,1051149902,1051159902,1051169902,1051179902,1051189902,1051199902,1051209902,1051219902" +
            ",1051019905,1051029905,1051039905,1051049905,1051059905,1051069905,1051079905,1051089905,1051099905,1051109905,1051119905,1051129905,1051139905,1051149905,1051159905,1051169905,1051179905,1051189905" +
            ",1051089911";
    /**
     * The push server tells us that add a notification device success.
     */
    public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";
    /**
     * The push server tells us that add a notification device fail.
     */
    public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";

    /**
     * The ADM server tells us that add a notification device success.
     */
    public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";
    /**
     * The ADM server tells us that add a notification device fail.
     */
    public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";

    /**
     * Translation Types.
     */
    public static enum IGGTranslationType {
        NORMAL,

        NAME;
    }


	public enum IGGAppConfigContentFormat {
		DEFAULT, JSON, XML
	}
}
