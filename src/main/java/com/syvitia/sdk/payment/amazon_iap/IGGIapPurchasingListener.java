/*
 * Passes the in-app purchasing service's callbacks on to IGGIapManager. Each of the four responses
 * is switched on its request status. Successful results are forwarded to the manager: the user id
 * and marketplace, the product map, and each receipt. Failures are reported through
 * PurchasePrepare or through the purchase-failed methods. The listener keeps no state apart from
 * the manager it was given, and it drives the paging of purchase updates by asking again while a
 * page reports more.
 */
package com.syvitia.sdk.payment.amazon_iap;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.syvitia.util.LogUtils;

import java.util.Map;

public class IGGIapPurchasingListener implements PurchasingListener
{
    /**
     * Log tag.
     */
    private static final String TAG = "PurchasingListener";

    /**
     * Receives the results of the purchasing requests.
     */
    private final IGGIapManager iapManager;
    
    /**
     * Creates IGGIapPurchasingListener.
     * 
     * @param iapManager
     *            Receives the results of the purchasing requests.
     */
    public IGGIapPurchasingListener(final IGGIapManager iapManager)
    {
        // Every callback only forwards to this manager, so it must be the instance that expects
        // these results.
        this.iapManager = iapManager;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response)
    {
        LogUtils.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch(status) {
        case SUCCESSFUL:
            LogUtils.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                    + ", marketplace ("
                            + response.getUserData().getMarketplace()
                            + ") ");

            // Stores the id and the marketplace together, so later receipt handling can use the
            // account that owns the receipt.
            iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
            break;

        case FAILED:
        case NOT_SUPPORTED:
            LogUtils.d(TAG, "onUserDataResponse failed, status code is " + status);
            // On failure both values are set to null before the preparation failure is reported,
            // so the manager holds no user id from this response.
            iapManager.setAmazonUserId(null, null);
            iapManager.PurchasePrepare(IGGIapManager.AmazonPreparingFailureType.GET_USER_DATA, "Get user data failed");
            break;

        // Any other status is ignored, and the manager is not told.
        default:
            break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response)
    {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        LogUtils.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
        case SUCCESSFUL:
            LogUtils.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

            LogUtils.d(TAG, "onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");
            LogUtils.d(TAG, "onProductDataResponse: " + response.getProductData().size() + " available skus");
            // Only SKUs that resolved to a Product are in this map; unavailable SKUs are counted
            // in the log but never forwarded.
            for( Map.Entry<String, Product> entry : response.getProductData().entrySet()){
                LogUtils.e(TAG, " sku=" + entry.getValue().getSku() + " price=" + entry.getValue().getPrice());
            }
            // Hands the whole SKU-to-Product map to the manager in one call, keyed by SKU.
            iapManager.getValidPurchaseForSkus(response.getProductData());

            break;

        case FAILED:
        case NOT_SUPPORTED:
            LogUtils.d(TAG, "onProductDataResponse: failed, should retry request");
            iapManager.PurchasePrepare(IGGIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA, "Get product data failed, should retry request");
            break;

        default:
            break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response)
    {
        LogUtils.e(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + response.getRequestStatus()
                + ") userId ("
                + response.getUserData().getUserId()
                + ")");

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch(status) {
            case SUCCESSFUL:
                // Refreshes the stored account before the receipts are handled, so each receipt is
                // processed against this response's user.
                iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                // Receipts go to handleReceipt one at a time, in the order the response lists
                // them, each with the same user data.
                for (final Receipt receipt : response.getReceipts()) {
                    iapManager.handleReceipt(receipt, response.getUserData());
                }

                // When more pages exist, the next one is requested with reset false, which
                // continues from the last update rather than from the start. Its result arrives in
                // this method again, so the loop ends at the first page that has no more.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }

                break;

            case FAILED:
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onPurchaseUpdatesResponse: failed, should retry request");
                iapManager.PurchasePrepare(IGGIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA, "Get product data failed, should retry request");
                break;

            default:
                break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response)
    {
        // The request id is logged as text, together with the user id and the status.
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        LogUtils.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
        case SUCCESSFUL:
            final Receipt receipt = response.getReceipt();

            // As with purchase updates, the account is stored before the receipt is handed on.
            iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
            LogUtils.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
            iapManager.handleReceipt(receipt, response.getUserData());
            break;

        // Only logged; the manager receives no callback for this status.
        case ALREADY_PURCHASED:
            LogUtils.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
            break;

        case INVALID_SKU:
            LogUtils.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
            // The sku stays null unless the response carries a receipt. Otherwise it takes the
            // receipt's SKU, so the manager can be told null.
            String sku = null;
            if(response == null || response.getReceipt() == null){

            }else{
                sku = response.getReceipt().getSku();
            }
            // An invalid SKU gets its own manager callback, separate from the generic
            // purchaseFailed used below.
            iapManager.purchaseInvalidProductFailed(sku);
            break;

        case FAILED:
            LogUtils.d(TAG, "onPurchaseResponse status :" + status);
            // Reuses the sku variable declared in the INVALID_SKU case, since all cases of a
            // switch share one scope. It must be assigned again here because it is not definitely
            // assigned on this path.
            sku = null;
            if(response == null || response.getReceipt() == null){

            }else{
                sku = response.getReceipt().getSku();
            }
            // FAILED and NOT_SUPPORTED both end in purchaseFailed, with the receipt's SKU or null.
            iapManager.purchaseFailed(sku);
            break;
        case NOT_SUPPORTED:
            LogUtils.d(TAG, "onPurchaseResponse status :" + status);
            sku = null;
            if(response == null || response.getReceipt() == null){

            }else{
                sku = response.getReceipt().getSku();
            }
            iapManager.purchaseFailed(sku);
            break;
            default:
        }
    }
}
