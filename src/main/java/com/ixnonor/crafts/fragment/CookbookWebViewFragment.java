/*
 * Shows a web page in a WebView, with the address taken from the fragment arguments and extended
 * with query parameters before loading. onViewCreated reads the arguments, builds url, sets up the
 * WebView settings and clients, and then either loads the page or shows a no-connection dialog.
 * Back presses go from the callback registered in onCreate to handleBackPress, which first lets
 * goBackInWebView step back through page history and otherwise stops the activity's player and
 * pops navigation or finishes the activity. The webView field is shared by the lifecycle methods
 * and by the methods that post calls to page JavaScript functions, and onDestroy destroys it and
 * sets it to null.
 */
package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import bead.apps.beading.patterns.R;
import vb.ApiClient;
import web.PageWebViewClient;

public class CookbookWebViewFragment extends Fragment {
    WebView webView;
    ApiClient urlHelper;
    /**
     * Starts as the "url" argument and gets parameters appended in onViewCreated; the retry button
     * of the no-connection dialog reloads this final value.
     */
    String url;
    String title;
    ProgressWheel progressWheel;
    /**
     * Set to true in onViewCreated when the url contains "backstack=true"; goBackInWebView
     * navigates page history only while it is true.
     */
    public boolean backStackEnabled = false;
    /**
     * When true, the page loads and the retry succeeds even if ApiClient.isNetworkAvailable
     * reports no network.
     */
    boolean offlineAllowed = false;
    Boolean videoMode = false;
    /**
     * When true and there is no network, onViewCreated returns without loading anything and
     * without showing the dialog.
     */
    Boolean tabbed = false;

    private void handleBackPress() {
        try {
            Log.e("webviewbackpress","backpress start");
            // goBackInWebView returns false once it has stepped back in page history, which uses
            // up this back press; true means the fragment itself should be left.
            if (goBackInWebView())
            {
                Log.e("webviewbackpress","backpress 1");
                try {
                    // If this lookup or the cast fails, the outer catch finishes the activity, so
                    // a back press always leaves the screen.
                    NavHostFragment fragmentContainer = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                    // Stopping the player has its own try so that a failure there does not block
                    // the navigation below.
                    try {
                        ((SecondMainActivity) getActivity()).player.stop();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // With entries on the nav host's child back stack the controller pops one;
                    // with none this is the last screen, so the activity is finished.
                    if (fragmentContainer.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        ((SecondMainActivity) getActivity()).navController.popBackStack();
                    } else {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getActivity().finish();
                }
            }

        } catch (Exception ex) {
            Log.e("webviewbackpress","error is : "+ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * Enables DOM storage, file and content access, and a 16 MB app cache in the package cache
     * directory. If any call throws, the rest are skipped and the error is swallowed.
     */
    private void configureWebSettings(WebView webView){
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheMaxSize(16 * 1024 * 1024); // 16MB
            webView.getSettings().setAppCachePath("/data/data/" + getContext().getPackageName() + "/cache");
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);
        }catch (Exception e){
        }
    }

    private android.app.AlertDialog createNoConnectionDialog(String errorMessage){
        // Not cancelable, so the user has to pick retry or cancel. Retry checks the network again
        // and, if it is still missing, shows a new dialog of the same kind. Cancel calls the
        // activity's back press, which reaches handleBackPress through the callback registered in
        // onCreate.
        android.app.AlertDialog noInternetDialog = new android.app.AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(errorMessage).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!ApiClient.isNetworkAvailable(getActivity(),true) && !offlineAllowed) {
                        createNoConnectionDialog(getString(R.string.no_internet)).show();
                    }
                    else {
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    getActivity().onBackPressed();
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).create();
        return noInternetDialog;
    }
    /**
     * Copies the drawing cache into a new bitmap before turning the cache off, so the result stays
     * valid after the cached bitmap is released.
     */
    private Bitmap captureBitmap(WebView mWebView){
        mWebView.setDrawingCacheEnabled(true);
        mWebView.buildDrawingCache(true);
        Bitmap bm = Bitmap.createBitmap(mWebView.getDrawingCache());
        mWebView.setDrawingCacheEnabled(false);
        return bm;
    }
    @Override
    public void onDestroy() {
        // Each step has its own try, so a failure in the activity callback or in stopSpeech does
        // not stop the WebView from being destroyed.
        try {
            ((SecondMainActivity) getActivity()).onWebFragmentHidden();
            stopSpeech();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        try {
            webView.destroy();
            webView = null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
    // Tells the activity the web view is hidden and asks the page to stop speech every time the
    // fragment pauses, not only when it is destroyed.
    try {

            ((SecondMainActivity) getActivity()).onWebFragmentHidden();
            stopSpeech();

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            webView.onResume();
        }catch(Exception e){
            e.printStackTrace();
        }
        try
        {
            // title is set in onViewCreated from the "title" argument or the app name, so the
            // activity title is restored each time the fragment resumes.
            getActivity().setTitle(title);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(videoMode){
        }
        super.onResume();

        try {
            Log.e("onResume", "webviewfragment");
        }catch(Exception ex2){
            ex2.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The order matters: urlHelper must exist before url gets its parameters, and url must be
        // final before it is passed to PageWebViewClient and loaded.
        try
        {
            ((SecondMainActivity) getActivity()).onWebFragmentViewCreated();

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            // Reuses the activity's ApiClient when possible; otherwise, or if that throws, a new
            // one is built with null extra arguments.
            if(getActivity() instanceof SecondMainActivity)
                urlHelper = ((SecondMainActivity) getActivity()).urlHelper;
            else
                urlHelper = new ApiClient(getActivity(), null, null);

        } catch (Exception e)
        {
            urlHelper = new ApiClient(getActivity(), null, null);
        }
        try {
            url = getArguments().getString("url");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        try {
            getArguments().getBoolean("cookingmode");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        try {
            boolean addParams = getArguments().getBoolean("params");
            if(!getContext().getPackageName().contains("thaiRecipesNew") && addParams) {
                if (url.contains("?"))
                    url += urlHelper.getQueryParameters(getActivity());
                else
                    url += urlHelper.getQueryParams(getActivity());
            }

            try {
                // Each marker found in url adds an "&appname=" pair: fixed values for the first
                // two markers, and for the last two the values stored under "currentAppName" and
                // "currentCourseId". The lesson marker adds a pair only when the stored course id
                // is non-empty.
                if(url.contains("&aerobicdanceforlearn"))
                {
                    url += "&appname="+"aerobics.workout.weightloss";
                }
                if(url.contains("&babyLedRecipeVideo"))
                {
                    url += "&appname="+"baby.led.weaning.cookbook_ingredients";
                }

                if(url.contains("fromVideoPlan"))
                {
                    url += "&appname="+getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("currentAppName","");
                }
                if(url.contains("fromLessonModule") && !getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId","").equals("")) {
                    url += "&appname="+getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("currentCourseId","");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d("afewfawaw","url_passed: "+url);

        }catch(Exception exall2)
        {
            exall2.printStackTrace();
        }
        webView = v.findViewById(R.id.webView_main);
        try {
            // Between 19:00 and 05:59 local time the WebView gets the night background; for
            // example, hour 22 or hour 3 gives the night color and hour 6 keeps the default.
            final Calendar c = Calendar.getInstance();
            final int hours = c.get(Calendar.HOUR_OF_DAY);
            if(hours >= 19 || hours < 6) {
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        progressWheel = v.findViewById(R.id.progress_wheel);

        try {
            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // Returning true from onConsoleMessage marks page console messages as handled, so they
            // are not logged. On API 17 and above this client is replaced later in this method.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return true;
                }
            });

            configureWebSettings(webView);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        try {
            // Falls back to the app name when no "title" argument is given; the title is used
            // later for the nameinapp parameter and by onResume.
            if(getArguments().containsKey("title"))
                title= getArguments().getString("title");
            else
                title =  getString(R.string.app_name);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        try{
            if(getArguments().containsKey("video"))
                videoMode = getArguments().getBoolean("video");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(getArguments().containsKey("tabbed"))
                tabbed = getArguments().getBoolean("tabbed");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(url.contains("saveinstance=true")){
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        try {
            if(url.contains("hidetoolbar=true"))
            {
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        try {
            if(url.contains("backstack=true"))
            {
                backStackEnabled = true;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        try {
            if(url.contains("bannerad=true"))
            {
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        try {
            // The page client gets the final url, the WebView, the progress wheel, the offline
            // flag and urlHelper. It is set before loadUrl so that it handles the first load.
            webView.setWebViewClient(new PageWebViewClient(
                    getActivity(), getActivity(), url, webView, progressWheel, offlineAllowed, urlHelper));
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        return true;
                    }
                });
                    // Lets page media start without a user tap.
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
            try {
                // The title is URL-encoded with the platform default charset; for example "My
                // Book" becomes "&nameinapp=My+Book". It is appended only if url already contains
                // "&", that is, if it already has a query pair.
                String nameInApp = "&nameinapp="+ URLEncoder.encode(title);

                if(url.contains("&"))
                {
                    url+= nameInApp;
                }

            }catch(Exception e)
            {
                e.printStackTrace();
            }

            // Without a network and without offline permission, the progress wheel is hidden and
            // the dialog is shown instead of loading. In tabbed mode the method returns early, so
            // neither happens.
            if (!ApiClient.isNetworkAvailable(getActivity(),true) && !offlineAllowed) {
                if(tabbed)
                    return;

                progressWheel.setVisibility(View.INVISIBLE);

                createNoConnectionDialog(getString(R.string.no_internet)).show();
            }
            else {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);

            }
        }catch(Exception ex)
        {
            // Any failure while setting up the client or loading falls back to a back press, which
            // leaves the screen.
            try {
                getActivity().onBackPressed();
            }catch(Exception ex3)
            {
                ex3.printStackTrace();
            }
            ex.printStackTrace();
        }

    }
    @SuppressLint("SetWorldReadable")
    public void shareScreenshot() {

        if(captureBitmap(webView) != null) {
            try {
                Bitmap bitmap = captureBitmap(webView);

                File file = new File(getContext().getExternalCacheDir(), "my_images/");
                file.mkdirs();

                File file2 = new File(file, "Image_123" + ".png");
                FileOutputStream fOut = new FileOutputStream(file2);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                }
                fOut.flush();
                fOut.close();
                file2.setReadable(true, false);

                // The content URI with the read-grant flag lets the receiving app open the file
                // without storage permission.
                Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", file2);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));

            } catch (Exception e) {
                Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();

            }
        }
    }


    /**
     * Posts to the WebView because evaluateJavascript must run on the UI thread. If webView is
     * already null after onDestroy, the NullPointerException is caught here.
     */
    public void notifyShortLinkCreated(final Uri shortLink)
    {
        try {
            webView.post(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);
                    } catch (Exception e)
                    {
                        Log.d("fewafew","webview error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's speechComplete function on the UI thread in the same way as
     * notifyShortLinkCreated.
     */
    public void notifySpeechComplete()
    {
        try {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    webView.evaluateJavascript("javascript:speechComplete()", null);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's stop function; onPause and onDestroy call this so page speech does not go
     * on once the fragment leaves the screen.
     */
    public void stopSpeech()
    {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        webView.evaluateJavascript("javascript:stop()", null);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Returns false only after it has actually moved back, which needs backStackEnabled, a
     * non-null and visible WebView, and page history to go back to. Every other case, including an
     * exception, returns true.
     */
    public boolean goBackInWebView()
    {
        try {
        if(backStackEnabled)
        {
            if(webView != null)
                if(webView.isShown())
                    if(webView.canGoBack())
                    {
                        webView.goBack();
                        return false;
                    }

        }
    }catch(Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Registered with this fragment as lifecycle owner, so it is active only while the
            // fragment is at least started and is removed when the fragment is destroyed.
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this,callback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout has to contain webView_main and progress_wheel, which onViewCreated looks up.
        View root = inflater.inflate(R.layout.webview_fragment, container, false);
        return root;
    }
}
