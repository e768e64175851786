package HHHHTHHHHHHt.HHHHTHHHHHHt.HHHTHHHHHtT.HHHHTHHHHHHt;

import java.util.List;

/**
 * Uploads the media a picker returned; a null list means the pick was cancelled.
 */
public interface ResourceUploader {
    void upload(List<?> media);
}
