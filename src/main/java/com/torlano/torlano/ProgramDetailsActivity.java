/*
 * Shows one training program passed in by intent and is the screen from which it is started or
 * bought. onCreate picks a layout by whether the program is a level. For a level, it lays out up
 * to six feature icons across the banner. It then renders the description with an appended
 * stylesheet in a WebView and, when online, asks the server for member feedback, whose reply fills
 * the feedback list, rating bar and button text. The billing callbacks inherited from the base
 * activity mark the program purchased in the database, send analytics, refresh stored prices and
 * open the level generation screen.
 */
package com.torlano.torlano;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.torlano.torlano.utils.TorlanoDialogUtils;
import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.NetUtils;
import com.torlano.torlano.utils.TextUtils;
import com.torlano.torlano.utils.ViewUtils;
import com.torlano.torlano.utils.XMLUtils;
import com.google.analytics.tracking.android.MapBuilder;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailsActivity extends SherlockActivityWithBilling {

    /**
     * Intent extra key for the serialized TrainingProgram; this screen reads it on create and
     * passes it on to the screens it opens.
     */
    public static final String MESSAGE_PROGRAM = "com.torlano.torlano.PROGRAM";
    public static final String MESSAGE_MEMBER_PROGRAM = "com.torlano.torlano.MEMBER_PROGRAM";
    public static final String MESSAGE_MEMBER_FEEDBACK_LIST = "com.torlano.torlano.MESSAGE_MEMBER_FEEDBACK_LIST";
    /**
     * Intent extra key for a boolean telling whether the caller was the programs list; it controls
     * the START button and the GO menu item.
     */
    public static final String MESSAGE_VIA_PROGRAMS_ACTIVITY = "com.torlano.torlano.VIA_PROGRAMS_ACTIVITY";
    WebView webViewDescription;
    TrainingProgram program;

    boolean viaProgramsActivity;

    /**
     * Filled only by the feedback web service callback, so it stays empty when offline or when the
     * server reply is not a success.
     */
    ArrayList<MemberFeedback> memberFeedbackList;
    Button buttonProgramFeedback;
    RatingBar feedbackRatingBar;
	
	ProgressDialog progressDialog;

	Member member;

    /**
     * Feature icons made visible by updateHeader, in call order; displayIcons spaces them by their
     * position in this list.
     */
    ArrayList<View> iconsToDisplay;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // Without a program nothing can be shown, so the screen backs out at once, which also
        // clears the programs list refresh flag.
        program = (TrainingProgram) getIntent().getSerializableExtra(MESSAGE_PROGRAM);
        if (program == null) {
            onBackPressed();
            return;
        }

        if (program.isLevel()) {
            setContentView(R.layout.activity_program_details_levels);

            // Get the background image
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.levelBanner);
            Resources resources = getResources();
            // getIdentifier returns 0 when no drawable has the banner name, and a background
            // resource of 0 clears the background.
            final int resourceId = resources.getIdentifier(program.getBanner(), "drawable", getPackageName());
            relativeLayout.setBackgroundResource(resourceId);

            iconsToDisplay = new ArrayList<>();

            int displayed_icons = 0;

            // Each call adds 1 only if its icon was shown, so the running count passed to the next
            // call enforces the limit of six icons in this order.
            displayed_icons += updateHeader(program.getHas_warmup(), findViewById(R.id.iconWarmup), displayed_icons);

            displayed_icons += updateHeader(program.getHas_abdos(), findViewById(R.id.iconAbdos), displayed_icons);

            displayed_icons += updateHeader(program.getUses_traction(), findViewById(R.id.iconTraction), displayed_icons);

            displayed_icons += updateHeader(program.getUses_dips(), findViewById(R.id.iconDips), displayed_icons);

            displayed_icons += updateHeader(program.getUses_kettlebell(), findViewById(R.id.iconKettlebell), displayed_icons);

            displayed_icons += updateHeader(program.getHas_circuit(), findViewById(R.id.iconCircuit), displayed_icons);

            displayed_icons += updateHeader(program.getHas_strength(), findViewById(R.id.iconStrength), displayed_icons);

            displayed_icons += updateHeader(program.getHas_hiit(), findViewById(R.id.iconHiit), displayed_icons);

            displayed_icons += updateHeader(program.getHas_tabata(), findViewById(R.id.iconTabata), displayed_icons);

            displayed_icons += updateHeader(program.getHas_challenge(), findViewById(R.id.iconChallenge), displayed_icons);
            
            if (iconsToDisplay.size() != 0) {
                // Position the visible icons across the banner
                displayIcons();
            }

        } else {
            setContentView(R.layout.activity_program_details);
        }



        // Read here so the value is set before onCreateOptionsMenu uses it.
        viaProgramsActivity = getIntent().getBooleanExtra(MESSAGE_VIA_PROGRAMS_ACTIVITY, false);

		// Created before the web call starts because the success callback adds to this list.
		memberFeedbackList = new ArrayList<MemberFeedback>();

		webViewDescription = (WebView) findViewById(R.id.webViewDescriptionProgram);
        buttonProgramFeedback = (Button) findViewById(R.id.buttonProgramFeedback);
        feedbackRatingBar = (RatingBar) findViewById(R.id.feedbackRatingBar);

        if (NetUtils.isOnline(this)) {
    		webServiceCallGetTrainingProgramFeedbacks(program);
        } else {
            // Offline there is no feedback to browse, so the button is hidden instead of calling
            // the server.
            buttonProgramFeedback.setVisibility(View.INVISIBLE);
        }

        ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, program.getLabel());

		// Description
		StringBuilder htmlString = new StringBuilder();
        // Level programs use the mobile description; the style block is appended after the program
        // HTML in the same document.
        htmlString.append(program.isLevel() ? program.getDescription_mobile() : program.getDescription());
		htmlString.append("<style type=\"text/css\"> body { background-color:#ededed; } img.img_large, iframe { width: 100%; } ");
		htmlString.append("p, span, b, i, strong, ul { line-height: 1.4em; font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 14px;} ");
        htmlString.append("h2, h3 { font-family: Verdana, Arial, Helvetica, sans-serif; } ");
        htmlString.append("ul { list-style-type: none; padding-left: 8px; } ");
        htmlString.append("ul li { background-image: url('");
        htmlString.append(WebServicesConfig.IMAGES_APPLICATION_URL);
        htmlString.append("picto_check.png'); background-repeat: no-repeat; background-position: 0px 0px; padding-left: 22px;  }");
		htmlString.append("</style>");
	    // No base URL is given, so the check-mark picture in the list style needs the absolute
	    // images URL built above.
	    webViewDescription.loadDataWithBaseURL(null, htmlString.toString(), "text/html", "utf-8", null);
	    webViewDescription.getSettings().setPluginState(WebSettings.PluginState.ON);
	    webViewDescription.getSettings().setJavaScriptEnabled(true);

        member = MemberUtils.getCurrentDBMember(this);

        // Hide or not the START button ...

        if (viaProgramsActivity){
            // From the programs list, START is hidden only for a level the member cannot use; from
            // elsewhere, any level or any program unavailable to the member hides it.
            if (program.isLevel() && program.isUnavailable(member)) {
                findViewById(R.id.buttonStartMethod).setVisibility(View.GONE);
            }
        } else {
            if (program.isLevel() || program.isUnavailable(member)) {
                findViewById(R.id.buttonStartMethod).setVisibility(View.GONE);
            }
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
        // GA
        TorlanoApplication.getGaTracker().set("&cd", "TrainingProgramInfo" + program.getLabel().replace(" ", ""));
        TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());
    }

    /**
     * Shows the icon and records it when the flag is exactly 1 and fewer than six icons are shown
     * so far; a null flag counts as absent. Returns 1 or 0 so the caller can keep its running
     * count.
     */
    protected int updateHeader(Integer has_feature, View icon, int displayed_icons){

        if (has_feature != null && has_feature == 1 && displayed_icons < 6) {
            icon.setVisibility(View.VISIBLE);
            iconsToDisplay.add(icon);
            return 1;
        } else {
            return 0;
        }
    }

    private void displayIcons() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = ViewUtils.getDisplaySize(display);

        // Set the general translation
        final int margin = (size.x - (size.x / 5)) / (iconsToDisplay.size() + 1);

        int nb = 1;
        for (View v : iconsToDisplay) {
            int leftMargin = margin * nb;
            // Fresh params replace the icon's layout params, so only the left margin positions it;
            // the other margins of new params are zero.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            v.setLayoutParams(lp);
            nb++;
        }
    }

    /////////////////////
    // MENU METHODS //
    ///////////////////
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnValue = true;
	    switch (item.getItemId()) {
	    // case home
	    case android.R.id.home:
            // Leaving this screen upward tells the programs list it does not need to reload.
            ProgramsActivity.setNeedsToRefresh(false);

	    	// go one level up --> finish the activity
            finish();
	        break;
	    default:
	    	returnValue = super.onOptionsItemSelected(item);
        }

	    return returnValue;
	}

    @SuppressLint("SimpleDateFormat")
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

    	// Handle GO button only if via ProgramsActivity
    	if (viaProgramsActivity && NetUtils.isOnline(this) && !program.isUnavailable(member)) {
            // we are inside the ProgramsActivity --> display GO button
            getSupportMenuInflater().inflate(R.menu.program_details, menu);

            // wire the GO button
            final ProgramDetailsActivity activity= this;
            MenuItem goMenuItem = menu.findItem(R.id.action_go);
            View imageButton = goMenuItem.getActionView().findViewById(R.id.action_go_image_button);
            // The GO item uses a custom action view, so its click is handled on the image button
            // inside it and leads to the same start action as the START button.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.performStartAction();
                }
            });

            } else {
            // display XML with no GO button
            getSupportMenuInflater().inflate(R.menu.program_details_no_go, menu);
        }


	    return true;
	}

    @Override
    public void onBackPressed() {
        // Same flag as the home button, so a back press and an up press leave the programs list in
        // the same state.
        ProgramsActivity.setNeedsToRefresh(false);

        super.onBackPressed();
    }
    /////////////////////
    // Server methods //
    ///////////////////

    private void webServiceCallGetTrainingProgramFeedbacks(final TrainingProgram program) {

		// The dialog is dismissed on success, on a non-success response code and on failure.
		progressDialog = TorlanoDialogUtils.displayGenericProgressDialog(this);

        // Create the first XML
        XMLGenerator gen = new XMLGenerator();
        String xml = gen.getTrainingProgramFeedbacks(program);
        
        // Launch the web service
		final ProgramDetailsActivity activity = this;
        // The request body is XML built from the program, and the reply is XML as well.
        TorlanoRestClient.webServiceCall(xml, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // Prepare the string returned by the server
                String s = response;
                s = TextUtils.prepareServerStringForDisplay(s);

                String responseCode = XMLUtils.extractResponseCode(s);

                // Feedback is parsed only for the global success code; any other code just closes
                // the dialog and leaves the feedback area as the layout defines it.
                if (responseCode.equals(XMLUtils.SUCCESS_GLOBAL)) {
                    // Close progress if needed
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Parse the XML
                    List<String> list = XMLUtils.extractNamedTags(s, "feedback");

                    // Create the feedback element
                    for (String data : list) {
                        // Each feedback tag gives one MemberFeedback; progression is parsed as a
                        // double and the fun rating as an integer.
                        MemberFeedback mf = new MemberFeedback(XMLUtils.extractValueFromTag(data, "memberName"),
                                Double.valueOf(XMLUtils.extractValueFromTag(data, "memberProgressionValue")),
                                XMLUtils.extractValueFromTag(data, "memberImageURL"),
                                XMLUtils.extractValueFromTag(data, "val"),
                                Integer.valueOf(XMLUtils.extractValueFromTag(data, "fun")));

                        memberFeedbackList.add(mf);
                    }

                    // Show the Feedback
                    processMemberFeedbackList();

                } else {

                    // Close progress if needed
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    
                }

            }

            @Override
            public void onFailure(Throwable e, String response) {

                // Close progress if needed
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // After a failed request the feedback button is hidden and the retry dialog is
                // shown.
                buttonProgramFeedback.setVisibility(View.INVISIBLE);

                TorlanoDialogUtils.displayGenericErrorRetryDialog(activity);
            }
            
        });
	}

    private void processMemberFeedbackList() {
        // The whole feedback block is hidden when no feedback arrived or the device went offline
        // meanwhile.
        if (memberFeedbackList.size() == 0 || !NetUtils.isOnline(this)) {
            findViewById(R.id.programFeedback).setVisibility(View.INVISIBLE);
        } else {
            // Set the text on the dedicated button
            buttonProgramFeedback.setText(getString(R.string.program_detail_program_feedback).replace("X", String.valueOf(memberFeedbackList.size())));

            // Set the star average
            int allStars = 0;
            for (MemberFeedback memberFeedback : memberFeedbackList) {
                allStars += memberFeedback.getFun();
            }
            // The average of the fun ratings is rounded to whole stars, e.g. ratings 4, 5 and 5
            // give 14 / 3 = 4.67, shown as 5.
            feedbackRatingBar.setRating(Math.round((float) allStars / memberFeedbackList.size()));
            feedbackRatingBar.setVisibility(View.VISIBLE);
        }
    }


    //////////////////////
    // BUTTON METHODS //
    ////////////////////

    /**
     * Handle the button click on "All Feedback"
     * @param sender
     */
    public void buttonProgramFeedbackClicked(View sender) {
        // Launch ProgramMemberFeedbackActivity
        Intent intent = new Intent(this, ProgramMemberFeedbackActivity.class);
        // The list is sent as a parcelable list extra, so MemberFeedback must be Parcelable.
        intent.putParcelableArrayListExtra(MESSAGE_MEMBER_FEEDBACK_LIST, memberFeedbackList);
        intent.putExtra(MESSAGE_PROGRAM, program);
        startActivity(intent);
    }

    /**
     * Runs once a purchase is confirmed. The program is reloaded from the row just marked
     * purchased, analytics are sent only for a new purchase, and the level generation screen opens
     * in every case.
     */
    @Override
    protected void provisionPurchasedProduct(String productId, boolean alreadyOwned) {

        // Mark the model as purchased
        program = (TrainingProgram) markProductPurchased(productId);

        // GA
        TorlanoApplication.getGaTracker().set("&cd", "TrainingProgramPaid" + program.getLabel());
        TorlanoApplication.getGaTracker().send(MapBuilder.createAppView().build());

        Locale locale = Locale.getDefault();
        Currency curr = Currency.getInstance(locale);

        String uuid = UUID.randomUUID().toString();
		
		if (!alreadyOwned) {
            if (boughtItem != null && !productId.contains(".free.")) {
				// The comma becomes a dot and the last two characters are dropped, e.g. "4,99 €"
				// becomes "4.99 €", then its first 6 - 2 = 4 characters give 4.99.
				double amount = Double.valueOf(program.getStore_price().replace(",", ".").substring(0, program.getStore_price().length()-2));
				TorlanoApplication.getGaTracker().send(MapBuilder.createTransaction(uuid, "In-app Store", amount, 0d, 0d, curr.getCurrencyCode()).build());

				TorlanoApplication.getGaTracker().send(MapBuilder.createItem(
		                uuid,
		                program.getLabel(),
		                productId,
		                "In-App Purchase",
                        Double.valueOf(program.getStore_price().replace(",", ".").substring(0, program.getStore_price().length()-2)),
		                Long.valueOf(1),
                        curr.getCurrencyCode())
		                .build());
			} else {
				// With no bought item, or with a product id containing ".free.", the transaction
				// and item are recorded with an amount of zero.
				TorlanoApplication.getGaTracker().send(MapBuilder.createTransaction(uuid, "In-app Store", 0d, 0d, 0d, curr.getCurrencyCode()).build());
	            TorlanoApplication.getGaTracker().send(MapBuilder.createItem(
	                    uuid,
	                    program.getLabel(),
		                productId,
	                    "In-App Purchase",
                        0d,
	                    Long.valueOf(1),
                        curr.getCurrencyCode())
	                    .build());
			}
	
			// KISSmetrics
			HashMap<String, String> props = new HashMap<String, String>();
	        // KISSmetrics gets the raw store price string, not the parsed amount sent to
	        // analytics.
	        props.put("Billing Amount", program.getStore_price());					
	        props.put("Billing Type", "Program");
	        props.put("Billing Program Amount", program.getStore_price());
	        props.put("Billing Program Type", "Android " + TrainingProgramUtils.getProgramTypeForKISSmetrics(program));
	        props.put("Member Plan Name", "Loyality");
	        KISSmetricsAPI.sharedAPI().record("Billed Program", props);
		}
        
        // Launch ProgramNewLevelGeneration
        Intent intent = new Intent(this, ProgramNewLevelGeneration.class);
        intent.putExtra(MESSAGE_PROGRAM, program);
        startActivity(intent);

    }

    @Override
    protected Object markProductPurchased(String productId) {
        TrainingProgramDao trainingProgramDao = DatabaseManager.getDatabaseSession(this).getTrainingProgramDao();
        List<TrainingProgram> trainingProgramList = trainingProgramDao.queryBuilder().where(TrainingProgramDao.Properties.Store_product_ref.eq(productId)).list();
        TrainingProgram trainingProgram = null;
        if (trainingProgramList != null && trainingProgramList.size() > 0) {
            trainingProgram = trainingProgramList.get(0);
            trainingProgram.setIs_purchased(1);
            trainingProgramDao.update(trainingProgram);
        }

        return trainingProgram;
    }

    @Override
    protected void refreshProducts(ArrayList<String> responseList) {
        TrainingProgramDao trainingProgramDao = DatabaseManager.getDatabaseSession(this).getTrainingProgramDao();

        // The programs visible to the current member are loaded; only these can have their price
        // updated.
        List<TrainingProgram> trainingProgramList = TrainingProgramUtils.loadProgramsFromDatabase(this, member);

        try {
            // Each response is a JSON string with productId and price; matching on the store
            // reference ignores case. A malformed entry ends the loop, so later entries are not
            // applied.
            for (String response : responseList) {
                JSONObject object = new JSONObject(response);
                String productId = object.getString("productId");
                String price = object.getString("price");
                for (final TrainingProgram trainingProg : trainingProgramList) {
                    if (trainingProg.getStore_product_ref() != null && trainingProg.getStore_product_ref().equalsIgnoreCase(productId)) {
                        trainingProg.setStore_price(price);
                        trainingProgramDao.update(trainingProg);

                        // The displayed program is replaced by the refreshed copy so later
                        // purchase handling and intents carry the new price.
                        if (program.getId() == trainingProg.getId()) {
                            // in case something changed in the program, update it !
                            program = trainingProg;
                        }

                    }
                }
            }
        } catch (JSONException e) {
        }

    }

    /**
     * Prices are not shown on this screen, so nothing needs to be redrawn after a refresh.
     */
    @Override
    protected void refreshUI() {
        // nothing to do
    }

    /**
     * Handle the button click on "Programme"
     * @param sender
     */
    public void programInfoButtonClicked(View sender) {
        // The info screen receives the same program object, including any price refreshed from the
        // store.
        Intent intent = new Intent(this, ProgramInfoActivity.class);
        intent.putExtra(MESSAGE_PROGRAM, program);
        startActivity(intent);
    }

    /**
     * Handle the button click on "Commencer"
     * @param sender
     */
    public void programStartButtonClicked(View sender) {
        performStartAction();
    }

    /**
     * Both the START button and the GO menu item come here; it hands the current member and
     * program to the base class start logic.
     */
    public void performStartAction() {
        performStartAction(member, program);
    }
	
}
