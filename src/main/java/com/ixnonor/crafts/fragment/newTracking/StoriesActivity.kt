/*
 * Shows a sequence of story pages, each with a top image, a bottom image and up to three lines of
 * text, and moves through them with a timed StoriesProgressView. onCreate binds the views and
 * calls loadStories when a network is reported connected; otherwise it shows a dialog whose retry
 * button calls loadStories. In its Retrofit callback, loadStories flattens the pages of every
 * story into parallel lists (texts1 to texts3, boldFlags1 to boldFlags3, topImageUrls,
 * bottomImageUrls), shows page 0 and starts the progress view. From then on the progress view
 * calls onNext, onPrev and onComplete, which move currentIndex through those same lists and
 * restyle the three text views. The reverse and skip views step the progress view on a click and
 * pause it while they are pressed.
 */
package com.ixnonor.crafts.fragment.newTracking

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import bead.apps.beading.patterns.R
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixnonor.crafts.fragment.newTracking.model.Base
import com.bumptech.glide.load.engine.DiskCacheStrategy
import home.ApiClient
import home.ApiService
import home.ImageOptions
import java.lang.reflect.Type
import jp.shts.android.storiesprogressview.StoriesProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements StoriesListener so that the progress view drives page changes. All per-page state
 * lives in the fields below and is filled by the response handler in loadStories.
 */
class StoriesActivity : AppCompatActivity(), StoriesProgressView.StoriesListener {
    /**
     * Bound in onCreate. touchListener and onDestroy dereference it with !!, so they rely on the
     * layout containing R.id.stories.
     */
    private var storiesProgressView: StoriesProgressView? = null
    private var topImages: ArrayList<String> = ArrayList()
    private var bottomImages: ArrayList<String> = ArrayList()
    /**
     * Index of the page on screen, shared by every per-page list. It starts at 0; onNext
     * increments it before reading and onPrev decrements it, never below 0.
     */
    private var currentIndex = 0
    /**
     * Ends up holding the text colour of the last page processed. It is logged and written to the
     * preferences, while the title views are given a fixed colour.
     */
    private var textColor: String? = null
    /**
     * Stays null until a response lists at least one page. While it is null, setStoriesCount is
     * never called.
     */
    private var storiesCount: Int? = null
    private var titleView1: TextView? = null
    private var titleView2: TextView? = null
    private var titleView3: TextView? = null
    private var bottomImageView: ImageView? = null
    private var topImageView: ImageView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Time of the latest ACTION_DOWN in milliseconds since the epoch. Both reverse and skip share
     * it through touchListener, and ACTION_UP subtracts it to measure the length of the press.
     */
    var touchDownTime: Long = 0
    /**
     * Per-page text for titleView1. A page with no texts gets a single space here.
     */
    private val texts1 = ArrayList<String>()
    /**
     * Per-page flag for titleView1, kept as the string form of the text's bold value. Only the
     * exact string "true" selects the regular font at the larger size, so the placeholder " " and
     * every other value select the medium font.
     */
    private val boldFlags1 = ArrayList<String>()
    /**
     * Same layout as texts1 and boldFlags1, for titleView2 and then titleView3.
     */
    private val texts2 = ArrayList<String>()
    private val boldFlags2 = ArrayList<String>()
    private val texts3 = ArrayList<String>()
    private val boldFlags3 = ArrayList<String>()
    /**
     * Top image URL of every page, in response order. Its size becomes storiesCount, so it sets
     * how many segments the progress view shows.
     */
    private val topImageUrls = ArrayList<String>()
    /**
     * Bottom image URL of every page, appended together with topImageUrls so that both are read at
     * currentIndex.
     */
    private val bottomImageUrls = ArrayList<String>()
    /**
     * The press length in ms above which touchListener consumes the click. The time a page is
     * shown is the 5000L passed to setStoryDuration.
     */
    val longPressThreshold: Long = 500

    /**
     * Checks Wi-Fi first, then mobile, then whatever network is active, and returns true on the
     * first one reported connected. It returns false only when none of the three is present and
     * connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiNetwork != null && wifiNetwork.isConnected) {
            return true
        }

        val mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (mobileNetwork != null && mobileNetwork.isConnected) {
            return true
        }

        // Covers an active network of another type, which the two typed lookups above do not
        // return.
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Starts an asynchronous request and returns at once. When dietData is null no call is built,
     * so the progress bar stays visible and nothing more happens. The response handler appends to
     * the page lists without clearing them, so a second call adds its pages after those already
     * loaded.
     */
    private fun loadStories(dietData: String?) {
        // Looked up before the request so that the callback can colour it with the last page's
        // background colour.
        val parent = findViewById<ConstraintLayout>(R.id.parent)

        progressBar?.visibility = View.VISIBLE

        // The "prefs.xml" preferences hold page data (colours, count, image JSON). The preferences
        // named by packageName hold the language.
        val sharedPreferences = getSharedPreferences("prefs.xml", MODE_PRIVATE)

        // Fallback sent when the package lookup throws. Otherwise it is replaced by the installed
        // versionCode as a decimal string, for example 241 becomes "241".
        var appVersion = "241"
        try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            appVersion = packageInfo.versionCode.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        val appName = packageName

        val appPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
        // Defaults to "en" when unset. It is sent with the request, and inside the callback it
        // chooses between the 30/23 and 28/20 text sizes.
        val languageSet = appPreferences.getString("languageset", "en")

        val author = "story"

        // The call is built only when dietData is non-null. The safe calls also leave call null
        // when getClient() returns null, and in either case no request is sent.
        val call: Call<Base>? = dietData?.let {
            ApiClient.getClient()
                ?.create(ApiService::class.java)
                ?.getStories(it, author, appName, languageSet!!, appVersion)
        }

        if (call != null) {
            // enqueue runs the request off the main thread and delivers onResponse or onFailure
            // later, so every list is still empty when loadStories returns.
            call.enqueue(object : Callback<Base> {
                override fun onResponse(call: Call<Base>, response: Response<Base>) {
                    // A non-successful status skips parsing but still runs the display block
                    // below. That block hides the progress bar, then texts1[0] throws on the empty
                    // list and the catch stops it before the progress view starts.
                    if (response.isSuccessful()) {
                        val mainObject = response.body()
                        val homeDataObject = mainObject?.home
                        val homeDataArray = homeDataObject?.stories

                        val size = homeDataArray?.size

                        // If the body, home or stories is null, size is null and no page is
                        // listed.
                        for (i in 0 until (size ?: 0)) {
                            // The !! after stories holds here, because a non-null size required
                            // home and stories to be non-null on this same body.
                            val pages = mainObject!!.home?.stories!![i].pages
                            val pageCount = pages.size

                            for (j in 0 until pageCount) {
                                // A new editor is made for each page. Later pages overwrite the
                                // same keys, so after the loop the keys hold the last page's
                                // values.
                                val sharedPreferenceEditor: SharedPreferences.Editor =
                                    sharedPreferences.edit()
                                val newTopImage = mainObject.home?.stories!![i].pages[j].topImage
                                topImageUrls.add(newTopImage)

                                val newBottomImage = mainObject.home?.stories!![i].pages[j].bottomImage
                                bottomImageUrls.add(newBottomImage)

                                val newBackgroundColor =
                                    mainObject.home?.stories!![i].pages[j].backgroundColor

                                textColor = mainObject.home?.stories!![i].pages[j].textColor
                                Log.d("textColor1", textColor.toString())

                                // Only the last page's colour survives the loop; the display block
                                // reads it back to colour the parent layout.
                                sharedPreferenceEditor
                                    .putString("backgroundColor", newBackgroundColor)
                                    .apply()

                                sharedPreferenceEditor.putString("textColor", textColor).apply()

                                // storiesCount ends as the number of pages listed across all
                                // stories. For example, stories of 2 and 3 pages give 5.
                                storiesCount = topImageUrls.size

                                // This is the page count of the current story, not the total. With
                                // stories of 2 and 3 pages, count ends as 3 while storiesCount
                                // ends as 5.
                                sharedPreferenceEditor.putInt("count", pageCount)
                                    .apply()

                                // Each page adds one entry to every text and flag list, as it
                                // did to the image URL lists above. A page with more than three
                                // texts shows its first three.
                                val newTexts: Int = mainObject.home?.stories!![i].pages[j].texts.size

                                // The four branches exclude each other on newTexts: 0, 1, 2, and 3
                                // or more.
                                if (newTexts == 0) {
                                    texts1.add(" ")
                                    texts2.add(" ")
                                    texts3.add(" ")
                                    boldFlags1.add(" ")
                                    boldFlags2.add(" ")
                                    boldFlags3.add(" ")
                                }

                                if (newTexts == 1) {
                                    val newText1 = mainObject.home?.stories!![i].pages[j].texts.get(0).text
                                    val newBoldFlag1 =
                                        mainObject.home?.stories!![i].pages[j].texts.get(0).bold.toString()

                                    texts1.add(newText1)
                                    texts2.add(" ")
                                    texts3.add(" ")
                                    boldFlags1.add(newBoldFlag1)
                                    boldFlags2.add(" ")
                                    boldFlags3.add(" ")
                                }

                                // In this branch and the next, a text is added only when it is
                                // non-null, while the bold flags are always added as strings. A
                                // bold value other than true never equals "true", so it picks the
                                // medium font.
                                if (newTexts == 2) {
                                    val newText1 = mainObject.home?.stories!![i].pages[j].texts.get(0).text
                                    val newText2 = mainObject.home?.stories!![i].pages[j].texts.get(1).text
                                    val newBoldFlag1 =
                                        mainObject.home?.stories!![i].pages[j].texts.get(0).bold.toString()
                                    val newBoldFlag2 =
                                        mainObject.home?.stories!![i].pages[j].texts.get(1).bold.toString()

                                    newText1?.let { texts1.add(it) }
                                    newText2?.let { texts2.add(it) }
                                    texts3.add(" ")
                                    boldFlags1.add(newBoldFlag1)
                                    boldFlags2.add(newBoldFlag2)
                                    boldFlags3.add(" ")
                                }

                                if (newTexts >= 3) {
                                    val newText1 = mainObject.home?.stories!![i].pages[j].texts.get(0).text
                                    val newText2 = mainObject.home?.stories!![i].pages[j].texts.get(1).text
                                    val newText3 = mainObject.home?.stories!![i].pages[j].texts.get(2).text
                                    val newBoldFlag1 =
                                        mainObject.home?.stories!![i].pages[j].texts.get(0).bold.toString()
                                    val newBoldFlag2 =
                                        mainObject.home?.stories!![i].pages[j].texts.get(1).bold.toString()
                                    val newBoldFlag3 =
                                        mainObject.home?.stories!![i].pages[j].texts.get(2).bold.toString()

                                    newText1?.let { texts1.add(it) }
                                    newText2?.let { texts2.add(it) }
                                    newText3?.let { texts3.add(it) }
                                    boldFlags1.add(newBoldFlag1)
                                    boldFlags2.add(newBoldFlag2)
                                    boldFlags3.add(newBoldFlag3)

                                    // Only pages with three or more texts reach this step. The URLs
                                    // gathered so far are serialized into the preferences and read
                                    // straight back into topImages and bottomImages.
                                    val gson = Gson()

                                    // Each qualifying page rewrites both keys with the whole list
                                    // gathered so far, not only this page's URL.
                                    val bottomImages: String = gson.toJson(bottomImageUrls)

                                    sharedPreferenceEditor.putString(
                                        "bottomImages",
                                        bottomImages
                                    ).apply()

                                    val topImages: String = gson.toJson(topImageUrls)

                                    sharedPreferenceEditor.putString("topImages", topImages)
                                        .apply()

                                    // The read-back sees the values just applied, because apply
                                    // updates the in-memory SharedPreferences before it writes to
                                    // disk.
                                    val topImagesString =
                                        sharedPreferences.getString("topImages", "")
                                    val bottomImagesString =
                                        sharedPreferences.getString("bottomImages", "")

                                    // The TypeToken keeps the generic ArrayList<String> type,
                                    // which Gson needs to rebuild a list of strings.
                                    val type: Type = object : TypeToken<ArrayList<String>>() {}.type

                                    // this@StoriesActivity is required because the local vals
                                    // topImages and bottomImages shadow the fields inside this
                                    // block.
                                    this@StoriesActivity.topImages = gson.fromJson(topImagesString, type)
                                    this@StoriesActivity.bottomImages =
                                        gson.fromJson(bottomImagesString, type)
                                }
                            }
                        }
                    }


                    // Runs whether or not parsing found pages. Any exception, such as an index
                    // into an empty list or an unparseable colour, is swallowed and leaves the
                    // rest of the block undone.
                    try {
                        progressBar?.visibility = View.GONE
                        Log.d("textColor1", textColor.toString())
                        // The title colour is a constant; the page's textColor does not feed into
                        // it.
                        titleView1?.setTextColor(
                            Color.parseColor("#364e5f")
                        )
                        titleView3?.setTextColor(
                            Color.parseColor("#364e5f")
                        )
                        titleView2?.setTextColor(
                            Color.parseColor("#364e5f")
                        )

                        // Page 0 is shown directly here; later pages are shown by onNext and
                        // onPrev through currentIndex.
                        titleView1?.text = texts1[0]
                        titleView2?.text = texts2[0]
                        titleView3?.text = texts3[0]

                        for (i in 0 until bottomImageUrls.size) {
                            bottomImageView?.let {
                                Glide.with(getApplicationContext())
                                    .load(bottomImageUrls[i])
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .apply(ImageOptions.getInstance().requestOptions)
                                    .centerInside()
                                    .into(it)
                            }
                        }

                        for (i in 0 until topImageUrls.size) {
                            topImageView?.let {
                                Glide.with(getApplicationContext())
                                    .load(bottomImageUrls[i])
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .apply(ImageOptions.getInstance().requestOptions)
                                    .centerInside()
                                    .into(it)
                            }
                        }

                        // These loads run after the loops. Glide keeps only the latest request for
                        // each target view, so both views end on page 0's images.
                        bottomImageView?.let {
                            Glide.with(getApplicationContext())
                                .load(bottomImageUrls[0])
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(ImageOptions.getInstance().requestOptions)
                                .centerInside()
                                .into(it)
                        }

                        topImageView?.let {
                            Glide.with(getApplicationContext())
                                .load(topImageUrls[0])
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(ImageOptions.getInstance().requestOptions)
                                .centerInside()
                                .into(it)
                        }

                        // This is the background colour of the last processed page, read back from
                        // the preferences. When that page has none, the background stays as it is.
                        val bgColor = sharedPreferences.getString("backgroundColor", "")

                        // Color.parseColor throws IllegalArgumentException on a string it does not
                        // recognise. The catch below absorbs it, and the progress view then never
                        // starts.
                        if (!bgColor.isNullOrEmpty()) parent?.setBackgroundColor(Color.parseColor(bgColor))

                        // setStoriesCount must come before startStories(0), which runs the first
                        // segment. Each segment lasts 5000 ms unless it is paused, and segment
                        // ends drive onNext and onComplete.
                        storiesCount?.let { storiesProgressView?.setStoriesCount(it) }
                        storiesProgressView?.setStoryDuration(5000L)
                        storiesProgressView?.startStories(0)

                        // Flagged texts use the regular font at a larger size, others the medium font
                        if (languageSet == "en") {
                            if (boldFlags1[0] == "true") {
                                titleView1?.typeface = ResourcesCompat.getFont(
                                    getApplicationContext(),
                                    R.font.googlesans
                                )
                                titleView1?.setTextSize(30f)
                            } else {
                                titleView1?.typeface =
                                    ResourcesCompat.getFont(
                                        getApplicationContext(),
                                        R.font.googlesans_medium
                                    )
                                titleView1?.setTextSize(23f)
                            }

                            if (boldFlags2[0] == "true") {
                                titleView2?.typeface = ResourcesCompat.getFont(
                                    getApplicationContext(),
                                    R.font.googlesans
                                )
                                titleView2?.setTextSize(30f)
                            } else {
                                titleView2?.typeface =
                                    ResourcesCompat.getFont(
                                        getApplicationContext(),
                                        R.font.googlesans_medium
                                    )
                                titleView2?.setTextSize(23f)
                            }

                            if (boldFlags3[0] == "true") {
                                titleView3?.typeface = ResourcesCompat.getFont(
                                    getApplicationContext(),
                                    R.font.googlesans
                                )
                                titleView3?.setTextSize(30f)
                            } else {
                                titleView3?.typeface =
                                    ResourcesCompat.getFont(
                                        getApplicationContext(),
                                        R.font.googlesans_medium
                                    )
                                titleView3?.setTextSize(23f)
                            }
                        } else {
                            // currentIndex is still 0 here on a first load, so this styles page 0
                            // with the smaller sizes of 28 and 20.
                            if (boldFlags1[currentIndex] == "true") {
                                titleView1?.typeface = ResourcesCompat.getFont(
                                    getApplicationContext(),
                                    R.font.googlesans
                                )
                                titleView1?.setTextSize(28f)
                            } else {
                                titleView1?.typeface =
                                    ResourcesCompat.getFont(getApplicationContext(), R.font.googlesans_medium)
                                titleView1?.setTextSize(20f)
                            }

                            if (boldFlags2[currentIndex] == "true") {
                                titleView2?.typeface = ResourcesCompat.getFont(
                                    getApplicationContext(),
                                    R.font.googlesans
                                )
                                titleView2?.setTextSize(28f)
                            } else {
                                titleView2?.typeface =
                                    ResourcesCompat.getFont(getApplicationContext(), R.font.googlesans_medium)
                                titleView2?.setTextSize(20f)
                            }

                            if (boldFlags3[currentIndex] == "true") {
                                titleView3?.typeface = ResourcesCompat.getFont(
                                    getApplicationContext(),
                                    R.font.googlesans
                                )
                                titleView3?.setTextSize(28f)
                            } else {
                                titleView3?.typeface =
                                    ResourcesCompat.getFont(getApplicationContext(), R.font.googlesans_medium)
                                titleView3?.setTextSize(20f)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                // A failed request is only logged. The progress bar stays visible and no retry is
                // offered here.
                override fun onFailure(call: Call<Base>, t: Throwable) {
                    Log.d("TAG", t.message.toString())
                }
            })
        }
    }

    /**
     * Called when the progress view finishes its segments. It closes the screen the same way as
     * the back button.
     */
    override fun onComplete() {
        onBackPressed()
    }

    /**
     * Pre-increments currentIndex, then reads every per-page list at that index. An index past the
     * end of a list throws into the empty catch, leaving the views that were not yet updated on
     * the previous page.
     */
    override fun onNext() {
        try {
            getSharedPreferences("prefs.xml", MODE_PRIVATE)

            titleView1?.text = texts1[++currentIndex]
            titleView2?.text = texts2[currentIndex]
            titleView3?.text = texts3[currentIndex]

            bottomImageView?.let {
                Glide.with(this).load(bottomImageUrls[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(ImageOptions.getInstance().requestOptions)
                    .centerInside()
                    .into(it)
            }

            topImageView?.let {
                Glide.with(this).load(topImageUrls[currentIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(ImageOptions.getInstance().requestOptions)
                    .centerInside()
                    .into(it)
            }

            // The language is read again from the app preferences on every page change.
            val sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)

            // "en" gets 30 sp for flagged texts and 23 sp for the others; every other language
            // gets 28 and 20.
            if (sharedPreferences.getString("languageset", "en") == "en") {
                if (boldFlags1[currentIndex] == "true") {
                    titleView1?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView1?.setTextSize(30f)
                } else {
                    titleView1?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView1?.setTextSize(23f)
                }

                if (boldFlags2[currentIndex] == "true") {
                    titleView2?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView2?.setTextSize(30f)
                } else {
                    titleView2?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView2?.setTextSize(23f)
                }

                if (boldFlags3[currentIndex] == "true") {
                    titleView3?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView3?.setTextSize(30f)
                } else {
                    titleView3?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView3?.setTextSize(23f)
                }
            } else {
                if (boldFlags1[currentIndex] == "true") {
                    titleView1?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView1?.setTextSize(28f)
                } else {
                    titleView1?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView1?.setTextSize(20f)
                }

                if (boldFlags2[currentIndex] == "true") {
                    titleView2?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView2?.setTextSize(28f)
                } else {
                    titleView2?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView2?.setTextSize(20f)
                }

                if (boldFlags3[currentIndex] == "true") {
                    titleView3?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView3?.setTextSize(28f)
                } else {
                    titleView3?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans_medium)
                    titleView3?.setTextSize(20f)
                }
            }

            titleView1?.setTextColor(
                Color.parseColor("#364e5f")
            )
            titleView3?.setTextColor(
                Color.parseColor("#364e5f")
            )
            titleView2?.setTextColor(
                Color.parseColor("#364e5f")
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Returns without any change on the first page, so currentIndex never goes below 0. Otherwise
     * it pre-decrements and redraws the same views and styles as onNext; from page 2, for example,
     * it shows page 1.
     */
    override fun onPrev() {
        try {
            if ((currentIndex - 1) < 0) return

            titleView1?.text = texts1[--currentIndex]
            titleView2?.text = texts2[currentIndex]
            titleView3?.text = texts3[currentIndex]

            bottomImageView?.let {
                Glide.with(this).load(bottomImageUrls[currentIndex]).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(ImageOptions.getInstance().requestOptions)
                    .centerInside().into(it)
            }

            topImageView?.let {
                Glide.with(this).load(topImageUrls[currentIndex]).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(ImageOptions.getInstance().requestOptions)
                    .centerInside().into(it)
            }

            val appPreferences: SharedPreferences =
                getSharedPreferences(packageName, MODE_PRIVATE)

            if (appPreferences.getString("languageset", "en") == "en") {
                if (boldFlags1[currentIndex] == "true") {
                    titleView1?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView1?.setTextSize(30f)
                } else {
                    titleView1?.typeface =
                        ResourcesCompat.getFont(
                            this,
                            R.font.googlesans_medium
                        )
                    titleView1?.setTextSize(23f)
                }

                if (boldFlags2[currentIndex] == "true") {
                    titleView2?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView2?.setTextSize(30f)
                } else {
                    titleView2?.typeface =
                        ResourcesCompat.getFont(
                            this,
                            R.font.googlesans_medium
                        )
                    titleView2?.setTextSize(23f)
                }

                if (boldFlags3[currentIndex] == "true") {
                    titleView3?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView3?.setTextSize(30f)
                } else {
                    titleView3?.typeface =
                        ResourcesCompat.getFont(
                            this,
                            R.font.googlesans_medium
                        )
                    titleView3?.setTextSize(23f)
                }
            } else {
                if (boldFlags1[currentIndex] == "true") {
                    titleView1?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView1?.setTextSize(28f)
                } else {
                    titleView1?.typeface =
                        ResourcesCompat.getFont(
                            this,
                            R.font.googlesans_medium
                        )
                    titleView1?.setTextSize(20f)
                }

                if (boldFlags2[currentIndex] == "true") {
                    titleView2?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView2?.setTextSize(28f)
                } else {
                    titleView2?.typeface =
                        ResourcesCompat.getFont(
                            this,
                            R.font.googlesans_medium
                        )
                    titleView2?.setTextSize(20f)
                }

                if (boldFlags3[currentIndex] == "true") {
                    titleView3?.typeface =
                        ResourcesCompat.getFont(this, R.font.googlesans)
                    titleView3?.setTextSize(28f)
                } else {
                    titleView3?.typeface =
                        ResourcesCompat.getFont(
                            this,
                            R.font.googlesans_medium
                        )
                    titleView3?.setTextSize(20f)
                }
            }

            titleView1?.setTextColor(
                Color.parseColor("#364e5f")
            )
            titleView3?.setTextColor(
                Color.parseColor("#364e5f")
            )
            titleView2?.setTextColor(
                Color.parseColor("#364e5f")
            )
        } catch (e: Exception) {
        }
    }

    /**
     * The views must be bound before loadStories runs, because its callback writes to them through
     * these fields.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stories)

        titleView1 = findViewById(R.id.tvStories)
        titleView2 = findViewById(R.id.tvStories2)
        titleView3 = findViewById(R.id.tvStories3)
        bottomImageView = findViewById(R.id.ivStories)
        progressBar = findViewById(R.id.progressbar)
        topImageView = findViewById(R.id.ivStoriesTop)
        storiesProgressView = findViewById(R.id.stories)

        // Makes the first title bold over its layout typeface. The first restyle in loadStories or
        // on a page change replaces it with a font from R.font.
        titleView1?.setTypeface(titleView1?.getTypeface(), Typeface.BOLD)

        // May be absent from the intent; loadStories then sends nothing.
        val dietData = intent.getStringExtra("dietData")

        val no_connection = getString(R.string.no_connection)
        val no_internet = getString(R.string.no_internet)

        // Without a network, loading waits for the dialog's retry button, which calls loadStories
        // without checking the network again.
        if (isNetworkAvailable()) {
            loadStories(dietData)
        } else {
            try {
                val alertDialog = AlertDialog.Builder(this).create()

                alertDialog.setTitle(no_connection)
                alertDialog.setMessage(no_internet)
                alertDialog.setButton(
                    getString(R.string.retry),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            loadStories(dietData)
                        }
                    }
                )
                alertDialog.show()
            } catch (ex: Exception) {
                Log.d("Constants.TAG", "Show Dialog: " + ex.message)
            }
        }

        // Registering after loadStories has started is still in time. The callback that calls
        // startStories runs later, on the main thread, after onCreate returns.
        storiesProgressView?.setStoriesListener(this)

        try {
            // reverse and skip are tap areas: a click steps the progress view back or forward.
            val reverse = findViewById<View>(R.id.reverse)
            reverse.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    storiesProgressView?.reverse()
                }
            })
            // touchListener is already set here, because property initialisers run when the
            // activity is constructed, before onCreate. Both views share it and therefore share
            // touchDownTime. Returning false on ACTION_DOWN lets the click listener still receive
            // the gesture.
            reverse.setOnTouchListener(touchListener)

            val skip = findViewById<View>(R.id.skip)
            skip.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    storiesProgressView?.skip()
                }
            })
            skip.setOnTouchListener(touchListener)
        } catch (e: Exception) {
        }
    }

    // Holds the story while pressed; a press longer than the threshold consumes the click
    private val touchListener: View.OnTouchListener = object : View.OnTouchListener {
        // Returning true on ACTION_UP consumes the event, so the click never fires. For a 700 ms
        // press, 500 < 700 gives true and only the pause and resume happen. For a 200 ms tap the
        // result is false, and the click steps the story.
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownTime = System.currentTimeMillis()
                    storiesProgressView!!.pause()
                    return false
                }

                MotionEvent.ACTION_UP -> {
                    val touchUpTime = System.currentTimeMillis()
                    storiesProgressView!!.resume()
                    return longPressThreshold < touchUpTime - touchDownTime
                }
            }
            return false
        }
    }

    /**
     * Stops the progress view before the activity is torn down. The !! relies on onCreate having
     * found R.id.stories.
     */
    protected override fun onDestroy() {
        storiesProgressView!!.destroy()
        super.onDestroy()
    }
}
