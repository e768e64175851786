/*
 * Groups string and numeric constants shared across the SDK: module names, photo-upload settings
 * and request codes, resource upload and download error codes, file types, category and command
 * numbers. It also maps an upload error code to the key of a prompt string. Apart from getKey, the
 * file contains only fields.
 */
package com.garbelix.operations.utils;

public final class Constant {
  public static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvy+yNAQqsGvvmx9QUqM8xmZ6dmzTln6ByDIE2NdPop+oAplXTPTqlauXNYVpzkFFmXv2VRyZzRwQ3q2Re42w34+leleBhNCSUsO/27aNtYAFRdaiy/w2VTS776F2xTPPq79tzPT6Dgp4kbLO2+DZ+W8lZWjUYyGf8YGkR3O9n7aXaSJ/DWqPeYzyoSvkhrrKQ0UdrvuvPuHLgTRQQnFV2SW7AF2m09rYAd1BRljoEC99TIJ5o97nSEiGTDFwEg3DvCxTJHr383r6OZiliIKpCAZgVpc56mj++9uwJ0CzBFoBGzW9W2WsqD1qBQSJLJcIHeE5FN0Geur7FYUmzzEGoQIDAQAB";
  public static final String KEY2 = "BYDMF9O4O5QRIZVu/nHyAi6Si1Buib19h5iZJKGo7yQdTDj+h6ewm+Gzl9AGPYkYH6LFoHh9kt5bUDhnqgVZmS+AhkWa+HbUj+RknO0vQGKRtXXm3Rbk3pWKnheZCHInVTNf5EF4AR9WP+0ec6/TbH6snSfoixEBpcxN+AKeko9UawozHIGeRj9I02EBrYOuk8AmxmLdyfkoUQU0XjdL+34CLkA6wrTdnfekB9df6ykKRCDtl1olEVKClo2w3QMH1VdbYFpOPjEWEAsnki1uAR2vH7AqNRaPZ+PriFhCh+EfoGKf7ls3ur8mAkJoIrQYpc6pZyhtSWF6i+DgCJGWrQ==";
  public static final String KEY3 = "coqn3OmiZeCjY6liUuQRcS579EO6POIqVHF5g45ZRdUSpROEZMoFtnFL/RE8HJujM98GuPeq6MXLYyew7eYHe9s+5gIqpKetdnGBRA7GfXDBjZbfz06GtPKEzpsC1QrDplAhfBt13u+RjKkaD//ORls09BkzXnQi/DGxRdGlawU2jLWI5NAfsXjTm6lbEMS9YezQ/2ejVeVCSEwtdeV1Sbcu8VkjRJ7ZrzzEnnTI7itwprNpocp8RryUQNeLnMLqXqds4SxxRn95ddtzUhczIVL2XjqvK8bJi8YyL20FM8WhuzwxrP8j/8as0crVl2WaCLiTXr4UY2al+nFdq9Zrbw==";
  public static final int MODE_CLOSE = 0;
  public static final int MODE_STAY = 1;

  /**
   * Interface fields are implicitly public static final. Values are compared as exact strings, and
   * LIVE_CHAT is "LiveChat", unlike the upper-case others.
   */
  public interface Modules {
    String TSH = "TSH";
    String GAME_COMMUNITY = "GAME_COMMUNITY";
    String RESOURCE_UPLOAD = "RESOURCE_UPLOAD";
    String LIVE_CHAT = "LiveChat";
    String PRIME_MEMBERSHIP = "PRIME_MEMBERSHIP";
  }
  public static class PhotoUpload {
    public static final String UPLOADER_KEY = "UPLOADER_KEY";
    /**
     * Not final, so any code can change the limit at runtime and every later reader sees the new
     * value.
     */
    public static int LIMIT_COUNT = 10;
    public static final String OPS_RESOURCE_UPLOADER_PHOTO_SELECT = "PhotoUploadController";
    /**
     * The two request codes differ (10011 and 10002), so result callbacks can tell a crop result
     * from a permission result.
     */
    public static final int PHOTO_SELECT_CROP = 10011;
    /**
     * Not final, unlike the crop code.
     */
    public static int REQUEST_CODE_ASK_PERMISSIONS = 10002;
  }

  //文件上传、下载结果错误码
  public static class ResourceStorage {
    /**
     * Upload failures use 7001xx codes and download failures use 7002xx codes. They are strings,
     * so compare them with equals.
     */
    public static final String RESOURCE_UPLOAD_FAILED_FILE_NOT_EXIST = "700101";
    public static final String RESOURCE_UPLOAD_FAILED_REMOTE_ERROR = "700102";
    public static final String RESOURCE_UPLOAD_FAILED_SERVER_DATA_ILLEGAL = "700103";
    public static final String RESOURCE_UPLOAD_FAILED = "700104";
    public static final String RESOURCE_DOWNLOAD_FAILED_REMOTE_ERROR = "700201";
    public static final String RESOURCE_DOWNLOAD_FAILED_SERVER_DATA_ILLEGAL = "700202";
    public static final String RESOURCE_DOWNLOAD = "700203";
  }

  public static class Error {
    public static final String IMAGE_TOO_LARGE = "37926";
    public static final String DEFAULT = "prompt_upload_failure";
    public static final String IMAGE_TOO_LARGE_KEY = "prompt_upload_size_exceed";

    /**
     * Only "37926" maps to the size-exceeded key. Any other code, including null, gets DEFAULT.
     * Calling equals on the constant keeps a null code from throwing. Example: getKey("700104")
     * returns "prompt_upload_failure".
     */
    public static String getKey(String errorCode) {
      if (IMAGE_TOO_LARGE.equals(errorCode)) {
        return IMAGE_TOO_LARGE_KEY;
      }
      return DEFAULT;
    }
  }

  public static class FileType {
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
  }

  public static class Categroy {
    /**
     * Categories are numbered 1 to 3.
     */
    public static final int PRIME_MEMBERSHIP = 1;
    public static final int COMMUNITY = 2;
    public static final int LIVE_CHAT = 3;
  }

  public static class CMD {
    /**
     * Both commands equal 1, so a command value alone does not tell the modules apart.
     */
    public static final int PRIME_MEMBERSHIP_CMD_UPDATE = 1;
    public static final int COMMUNITY_CMD_UPDATE = 1;
  }
}
