/*
 * Base activity for screens that sell training programs through the Play in-app billing service,
 * whose binder is kept in mService after the bind made in onCreate. A purchase runs from
 * processPurchase to the store's buy intent and back to onActivityResult. There the developer
 * payload is checked, the purchase is sent to the web service by a RegisterPurchaseTask, and the
 * product is provisioned through consumePurchase. AppSettings holds the in-flight payload, product
 * sku and purchase token between these steps. Subclasses supply the hooks that refresh products,
 * mark them purchased, provision them and redraw, which checkPurchases and
 * RefreshProductsPriceTask feed.
 */
package com.torlano.torlano;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.vending.billing.IInAppBillingService;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.NetUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class SherlockActivityWithBilling extends SherlockActivity {
	ProgressDialog purchaseProgressDialog;
	JSONObject boughtItem;
	
	/**
	 * Null until the asynchronous bind completes in onServiceConnected, and null again after
	 * onServiceDisconnected.
	 */
	IInAppBillingService mService;
	
	ArrayList<RegisterPurchaseTask> purchase_tasks;
	ArrayList<RefreshProductsPriceTask> refresh_products_price_tasks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bind the remote service
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the Play Store package ensures the bind reaches that app's
		// billing service.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		purchase_tasks = new ArrayList<RegisterPurchaseTask>();
		refresh_products_price_tasks = new ArrayList<RefreshProductsPriceTask>();
		
		boughtItem = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}
	}
	
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	/**
	 * Asks the store for details of "inapp" SKUs. RefreshProductsPriceTask passes lists of at most
	 * 20 per call.
	 */
	protected Bundle getProductDetails(ArrayList<String> skuList) throws RemoteException {
		
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		return mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
	}
	
	/**
	 * SKUs without ".free." go through the store. A fresh random payload is saved first so
	 * onActivityResult can match the purchase that comes back. On response 0 the sku is stored and
	 * the buy flow starts. Any other code clears both saved values, and code 7 provisions the
	 * product with the web-service flag true.
	 */
	protected void processPurchase(String sku) throws RemoteException, IntentSender.SendIntentException {
		if (!sku.contains(".free.")) {
			String payload = UUID.randomUUID().toString();
			AppSettings.setString("in_app_purchase_payload", payload);
			
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", payload);
			
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			if (responseCode == 0) {
				AppSettings.setString("in_app_purchase_product", sku);
				
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				
				// Request code 1001 must match the check in onActivityResult. The progress dialog
				// opens after the buy flow starts and is dismissed by onActivityResult.
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				
				purchaseProgressDialog = TorlanoDialogUtils.displayGenericProgressDialogWithMessage(this, getString(R.string.purchase_in_progress));
			}
			else {
				AppSettings.setString("in_app_purchase_payload", "");
				AppSettings.setString("in_app_purchase_product", "");
				
				// item already owned
				if (responseCode == 7) {
					provisionPurchasedProduct(sku, true);
				}
			}
		}
		else {
			//Free product, directly add in database
			AppSettings.setString("in_app_purchase_product", sku);
			// Free products skip the store. They are registered with empty purchase data and
			// signature, then provisioned with the web-service flag false.
			RegisterPurchaseTask purchaseTask = new RegisterPurchaseTask(this, "", "");
			purchaseTask.execute();
			purchase_tasks.add(purchaseTask);
			
			provisionPurchasedProduct(sku, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Dismissed for every result, before the request code is checked.
		if (purchaseProgressDialog != null) {
			purchaseProgressDialog.dismiss();
		}
	
		//purchase request
		if (requestCode == 1001) {
			
			// Defaults to 0 when the extra is missing, so resultCode must also be RESULT_OK.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == RESULT_OK && responseCode == 0) {
			    try {
					JSONObject jo = new JSONObject(purchaseData);
					boughtItem = jo;
					
					String payload = jo.getString("developerPayload");
					
					// The payload must match the saved one, ignoring case. On a mismatch nothing
					// is registered or provisioned, and the saved payload is kept.
					if (AppSettings.getString("in_app_purchase_payload").equalsIgnoreCase(payload)) {
						AppSettings.setString("in_app_purchase_payload", "");
						
						AppSettings.setString("in_app_purchase_token", jo.getString("purchaseToken"));
						
						RegisterPurchaseTask purchaseTask = new RegisterPurchaseTask(this, purchaseData, dataSignature);
						purchaseTask.execute();
						
						purchase_tasks.add(purchaseTask);
						
						// Passing false skips the store consumption call, so response stays 0. The
						// product is provisioned, then the saved token and sku are cleared.
						consumePurchase(false);
					}
				} catch (Exception exc) {
					TorlanoDialogUtils.displayGenericErrorRetryDialog(this);
				}
			}
		}
	}
	
	/**
	 * Sends a purchase XML for the current database member, using the saved sku, to the web
	 * service. When offline it shows a toast and then still makes the call.
	 */
	protected class RegisterPurchaseTask extends AsyncTask<String, Integer, Long> {
		SherlockActivityWithBilling parent;
		String purchaseData;
		String signature;
		
		public RegisterPurchaseTask(SherlockActivityWithBilling parent, String purchaseData, String signature) {
			this.parent = parent;		
			this.purchaseData = purchaseData;
			this.signature = signature;
		}

		@Override
		protected Long doInBackground(String... params) {
			long result = 0;
			
			if (!NetUtils.isOnline(parent)) {
				// toasts must be shown from the UI thread
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(parent, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
						toast.show();
					}
				});
			}
			
			// With no member, nothing is sent; the result is always 0.
			Member m = MemberUtils.getCurrentDBMember(parent);
			if (m != null) {
				XMLGenerator gen = new XMLGenerator();
				String xml = gen.getPurchaseInAppXML(m, AppSettings.getString("in_app_purchase_product"), purchaseData, signature);
				// The handler adds no callbacks of its own, so the web service's reply is not
				// read.
				TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler());
			}
			
			return result;
		}
	}
	
	/**
	 * Only response 0 provisions the product. Provisioning reads the saved sku before it is
	 * cleared, so that order must stay.
	 */
	protected void consumePurchase(boolean doConsumption) throws RemoteException {
		int response = 0;
		if (doConsumption) {
			response = mService.consumePurchase(3, getPackageName(), AppSettings.getString("in_app_purchase_token")); 
		}
	   
		//purchased product consumed or has been already consumed
		if (response == 0) {
			//We don't need to keep the token anymore
			AppSettings.setString("in_app_purchase_token", "");
			provisionPurchasedProduct(AppSettings.getString("in_app_purchase_product"), false);
			AppSettings.setString("in_app_purchase_product", "");
	   }
	}
	
	/**
	 * Restores owned purchases. With response 0 and a non-empty list, each sku is marked purchased
	 * with a redraw after each, then a success dialog shows. Response 0 with no items shows the
	 * no-purchases dialog, and a non-zero code shows an error dialog with that code. A
	 * RemoteException leaves response at -1, so only the retry dialog appears.
	 */
	protected void checkPurchases() {
		ArrayList<String> results = null;
		
		int response = -1;
		try {
			// A null continuation token asks for the first page of owned items only.
			Bundle ownedItems = mService.getPurchases(3,  getPackageName(), "inapp", null);
	 
	        response = ownedItems.getInt("RESPONSE_CODE");
	        if (response == 0) {
	           results = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	        }
	        else {
	        	TorlanoDialogUtils.displayRetrievePurchasesErrorDialog(this, response);
	        }
		} catch (RemoteException e) {
			TorlanoDialogUtils.displayGenericErrorRetryDialog(this);
		}
        
        if (results != null && results.size() > 0) {
	        for (String sku : results) {
	        	markProductPurchased(sku);
		         refreshUI();
	        }
	        
	        TorlanoDialogUtils.displayRetrievePurchasesSuccessDialog(this);
        }
        else if (response == 0) {
        	TorlanoDialogUtils.displayNoPurchasesRetrivedErrorDialog(this);
        }
	}
	
	/**
	 * Prices arrive through refreshProducts, called once per successful batch, followed by one
	 * refreshUI.
	 */
	protected void startProductPriceRefreshTask(ArrayList<String> store_refs) {
		RefreshProductsPriceTask task = new RefreshProductsPriceTask(this, store_refs);
		task.execute();
		refresh_products_price_tasks.add(task);
	}
	
	protected class RefreshProductsPriceTask extends AsyncTask<String, Integer, Long> {
		SherlockActivityWithBilling parent;
		ArrayList<String> store_refs;
		
		public RefreshProductsPriceTask(SherlockActivityWithBilling parent, ArrayList<String> store_refs) {
			this.parent = parent;
			this.store_refs = store_refs;
		}

		@Override
		protected Long doInBackground(String... params) {
			long result = 0;
			
			// Lists of 20 or more are cut into batches of 20. Example: 45 refs give [0,20),
			// [20,40) and [40,45), so three batches. Exactly 20 gives one batch, and fewer than
			// 20, including none, are used as they are.
			final int skus_per_list = 20;
			
			ArrayList<ArrayList<String>> split_store_refs = new ArrayList<ArrayList<String>>();
			if (store_refs.size() >= skus_per_list) {
				while (split_store_refs.size() * skus_per_list < store_refs.size()) {
					int start_index = skus_per_list * split_store_refs.size();
					int end_index = skus_per_list * (split_store_refs.size() + 1);
					if (end_index > store_refs.size()) {
						end_index = store_refs.size();
					}
					
					List<String> split_list = store_refs.subList(start_index, end_index);
		        
					// Copied because subList is a view backed by store_refs.
					ArrayList<String> converted_split_list = new ArrayList<String>();
					for (String string : split_list) {
						converted_split_list.add(string);
					}
					split_store_refs.add(converted_split_list);
				}
			}
			else {
				split_store_refs.add(store_refs);
			}
			
			for (ArrayList<String> split_store_ref: split_store_refs) {
				try {
					Bundle skuDetails = getProductDetails(split_store_ref);
			
		            int response = skuDetails.getInt("RESPONSE_CODE");
		            // A batch with a non-zero response is skipped. refreshProducts is called from
		            // the background thread with the DETAILS_LIST JSON strings.
		            if (response == 0) {
		                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		                parent.refreshProducts(responseList);
		            }
	            } catch (RemoteException e) { //error dialog
	        		TorlanoDialogUtils.displayGenericErrorRetryDialog(parent);
	            } catch (Exception e) {
	            	e.printStackTrace();
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Runs on the UI thread once every batch has been processed.
			parent.refreshUI();
		}
	}
	
	/**
	 * Starts the program's generation, or buys it first. Shared by the program details screen
	 * and the purchase button of a program row.
	 */
	protected void performStartAction(Member member, TrainingProgram program) {
		// Club members start any program. Otherwise is_purchased must be exactly 1, and null
		// counts as not purchased.
		if ((member != null && member.isClubTorlano()) || (program != null && program.getIs_purchased() != null && program.getIs_purchased() == 1)) {
			// Launch ProgramNewLevelGeneration
			Intent intent = new Intent(this, ProgramNewLevelGeneration.class);
			intent.putExtra(ProgramDetailsActivity.MESSAGE_PROGRAM, program);
			startActivity(intent);

		} else {
			// A program without a store product ref cannot be bought, so an error is shown instead
			// of opening the store.
			if (program != null && program.getStore_product_ref() == null) {
				TorlanoDialogUtils.displayGenericErrorRetryDialog(this);
			} else {
				// launch store
				try {
					// Both paid and ".free." refs go through processPurchase, which handles free
					// ones without the store.
					processPurchase(program.getStore_product_ref());
				} catch (RemoteException | IntentSender.SendIntentException e) {
					TorlanoDialogUtils.displayGenericErrorRetryDialog(this);
				}
			}
		}
	}
	
	/**
	 * provisionPurchasedProduct gets call_web_service true only on the already-owned path in
	 * processPurchase. markProductPurchased is called for each restored sku, and refreshUI runs
	 * after price refreshes and after each restored sku.
	 */
	protected abstract void refreshProducts(ArrayList<String> skus);
	protected abstract void provisionPurchasedProduct(String sku, boolean call_web_service);
	protected abstract Object markProductPurchased(String sku);
	protected abstract void refreshUI();
}
