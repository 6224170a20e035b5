package home;

import com.ixnonor.crafts.fragment.newTracking.model.Base;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The stories server's API, behind ApiClient.getClient(). */
public interface ApiService {
    @GET("app-console/get-stories-api.php")
    Call<Base> getStories(@Query("dietData") String dietData, @Query("author") String author, @Query("appName") String appName,
                          @Query("language") String language, @Query("appVersion") String appVersion);

    /** The home list's stories and story categories: the same API, asked without a dietData. */
    @GET("app-console/get-stories-api.php")
    Call<HomeStories> getHomeStories(@Query("author") String author, @Query("appName") String appName,
                                     @Query("language") String language, @Query("appVersion") String appVersion);
}
