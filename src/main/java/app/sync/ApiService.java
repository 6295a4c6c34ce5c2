/*
 * Declares the farm server's endpoints, from which Retrofit builds the client. Each method returns
 * a Call for the caller to enqueue or execute. The calls cover login and signup, farm info and
 * settings, picture uploads, paged pulls, bulk uploads and deletes by uid. Every call except login
 * and signup sends the Authorization header. Each of the twelve record types pulls with GET and
 * uploads with POST on the same path. Ten of those types also have a DELETE on that path followed
 * by /{uid}.
 */
package app.sync;

import java.util.List;

import farm.model.Breed;
import farm.model.BreedingRecord;
import farm.model.Cattle;
import farm.model.ExpenseRecord;
import farm.model.FarmSettings;
import farm.model.FeedName;
import farm.model.FeedPurchase;
import farm.model.FeedingRecord;
import farm.model.Group;
import farm.model.IncomeRecord;
import farm.model.NameUidRecord;
import farm.model.VaccinationRecord;
import model.LoginResponse;
import model.SignupResponse;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import paging.Page;
import response.ApiResponse;
import response.DeletionsResponse;
import response.FarmInfo;
import response.RecordSyncResult;
import response.UploadResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The farm server's REST calls. {@code auth} is the Authorization header ("Bearer <token>").
 * Pulls return everything changed since {@code cursor}; uploads answer one result per record.
 */
public interface ApiService {

    /**
     * Sends the three values as fields of a url-encoded POST body. This is one of only two calls
     * here that carry no Authorization header.
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<LoginResponse> login(@Field("email") String email, @Field("password") String password,
                              @Field("device_id") String deviceId);

    /**
     * Form fields are sent as text. Booleans become "true" or "false", and ints become their
     * decimal form, so a gestationPeriod of 114 is sent as "114".
     */
    @FormUrlEncoded
    @POST("api/signup")
    Call<SignupResponse> signup(@Field("name") String name, @Field("email") String email,
                                @Field("farm_name") String farmName, @Field("password") String password,
                                @Field("password_confirmation") String confirmPassword,
                                @Field("currency_code") String currencyCode,
                                @Field("subscription_web_active") boolean subscriptionWebActive,
                                @Field("subscription_token") String subscriptionToken,
                                @Field("stage_tracking_enabled") boolean stageTrackingEnabled,
                                @Field("gestation_period") int gestationPeriod, @Field("heat_cycle") int heatCycle,
                                @Field("wean_months") int weanMonths);

    /**
     * A POST with no body at all; the token in the header is the only input.
     */
    @POST("api/logout")
    Call<ApiResponse> logout(@Header("Authorization") String auth);

    /**
     * Reads the farm for the token's account and returns it as FarmInfo.
     */
    @GET("api/farm")
    Call<FarmInfo> getFarmInfo(@Header("Authorization") String auth);

    /**
     * This call and saveFarmSettings below post the same FarmSettings object as a JSON body and
     * both answer with FarmInfo. Only the path tells them apart.
     */
    @POST("api/farm/subscription")
    Call<FarmInfo> checkSubscription(@Header("Authorization") String auth, @Body FarmSettings farmSettings);

    @POST("api/farm/settings")
    Call<FarmInfo> saveFarmSettings(@Header("Authorization") String auth, @Body FarmSettings farmSettings);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null cursor or cursorFlag
     * sends no such parameter rather than an empty one.
     */
    @GET("api/deletions")
    Call<DeletionsResponse> getDeletions(@Header("Authorization") String auth, @Query("first_open") String firstOpen,
                                         @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    @Multipart
    @POST("api/picture")
    Call<UploadResponse> uploadPicture(@Header("Authorization") String auth, @Part MultipartBody.Part picture);

    /**
     * Same method name as the one above, told apart by its parameter list. ownerId goes as an
     * extra text part named owner_id, and the request goes to api/pig-picture.
     */
    @Multipart
    @POST("api/pig-picture")
    Call<UploadResponse> uploadPicture(@Header("Authorization") String auth, @Part("owner_id") RequestBody ownerId,
                                       @Part MultipartBody.Part picture);

    // Pulls: (auth, firstOpen, syncedIds, firstSync, cursor, cursorFlag)

    @GET("api/groups")
    Call<Page<Group>> getGroups(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    /**
     * Every pull takes the same six arguments in the same order as getGroups. synced_ids is one
     * string, so the caller must join a list of ids itself. first_sync is sent as "true" or
     * "false".
     */
    @GET("api/breeds")
    Call<Page<Breed>> getBreeds(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    /**
     * The response is wrapped in Page, like every other pull in this group.
     */
    @GET("api/feed-names")
    Call<Page<FeedName>> getFeedNames(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                      @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    @GET("api/feeds")
    Call<Page<FeedPurchase>> getFeeds(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                      @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    @GET("api/reduced-feeds")
    Call<Page<FeedingRecord>> getReducedFeeds(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                              @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    /**
     * Pig records travel as the Cattle type in both directions: this pull returns them and
     * uploadPigs sends them.
     */
    @GET("api/pigs")
    Call<Page<Cattle>> getPigs(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                               @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    /**
     * Expense and income categories share the NameUidRecord type. Only the path says which list a
     * page belongs to, so the caller must keep the two apart.
     */
    @GET("api/expense-categories")
    Call<Page<NameUidRecord>> getExpenseCategories(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                                   @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    @GET("api/income-categories")
    Call<Page<NameUidRecord>> getIncomeCategories(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                                  @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    @GET("api/incomes")
    Call<Page<IncomeRecord>> getIncomes(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                        @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    @GET("api/expenses")
    Call<Page<ExpenseRecord>> getExpenses(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                          @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    /**
     * Events use the BreedingRecord type here and in uploadEvents. Mass events use
     * VaccinationRecord here and in uploadMassEvents.
     */
    @GET("api/events")
    Call<Page<BreedingRecord>> getEvents(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                         @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    @GET("api/mass-events")
    Call<Page<VaccinationRecord>> getMassEvents(@Header("Authorization") String auth, @Query("first_open") String firstOpen, @Query("synced_ids") String syncedIds,
                                                @Query("first_sync") boolean firstSync, @Query("cursor") String cursor, @Query("cursor_flag") String cursorFlag);

    // Uploads: one RecordSyncResult per record sent

    @POST("api/groups")
    Call<List<RecordSyncResult>> uploadGroups(@Header("Authorization") String auth, @Body List<Group> records);

    /**
     * Each upload posts the whole list as one JSON array to the same path its pull reads from. An
     * empty list is still sent, as [].
     */
    @POST("api/breeds")
    Call<List<RecordSyncResult>> uploadBreeds(@Header("Authorization") String auth, @Body List<Breed> records);

    @POST("api/feed-names")
    Call<List<RecordSyncResult>> uploadFeedNames(@Header("Authorization") String auth, @Body List<FeedName> records);

    @POST("api/feeds")
    Call<List<RecordSyncResult>> uploadFeeds(@Header("Authorization") String auth, @Body List<FeedPurchase> records);

    @POST("api/reduced-feeds")
    Call<List<RecordSyncResult>> uploadReducedFeeds(@Header("Authorization") String auth, @Body List<FeedingRecord> records);

    /**
     * Takes the same Cattle type that getPigs returns, so pulled records can be posted back
     * unchanged.
     */
    @POST("api/pigs")
    Call<List<RecordSyncResult>> uploadPigs(@Header("Authorization") String auth, @Body List<Cattle> records);

    /**
     * Has the same signature as uploadIncomeCategories below, so the compiler cannot catch passing
     * expense categories to the income call or the other way round.
     */
    @POST("api/expense-categories")
    Call<List<RecordSyncResult>> uploadExpenseCategories(@Header("Authorization") String auth, @Body List<NameUidRecord> records);

    @POST("api/income-categories")
    Call<List<RecordSyncResult>> uploadIncomeCategories(@Header("Authorization") String auth, @Body List<NameUidRecord> records);

    @POST("api/incomes")
    Call<List<RecordSyncResult>> uploadIncomes(@Header("Authorization") String auth, @Body List<IncomeRecord> records);

    @POST("api/expenses")
    Call<List<RecordSyncResult>> uploadExpenses(@Header("Authorization") String auth, @Body List<ExpenseRecord> records);

    @POST("api/events")
    Call<List<RecordSyncResult>> uploadEvents(@Header("Authorization") String auth, @Body List<BreedingRecord> records);

    /**
     * The last upload. The results come back as a list and must be matched to the records that
     * were sent.
     */
    @POST("api/mass-events")
    Call<List<RecordSyncResult>> uploadMassEvents(@Header("Authorization") String auth, @Body List<VaccinationRecord> records);

    // Deletes by uid

    @DELETE("api/pigs/{uid}")
    Call<ApiResponse> deletePig(@Header("Authorization") String auth, @Path("uid") String uid);

    /**
     * The uid fills the {uid} path segment. Retrofit URL-encodes path values, so a slash in a uid
     * becomes %2F instead of starting a new segment.
     */
    @DELETE("api/events/{uid}")
    Call<ApiResponse> deleteEvent(@Header("Authorization") String auth, @Path("uid") String uid);

    @DELETE("api/mass-events/{uid}")
    Call<ApiResponse> deleteMassEvent(@Header("Authorization") String auth, @Path("uid") String uid);

    @DELETE("api/feeds/{uid}")
    Call<ApiResponse> deleteFeed(@Header("Authorization") String auth, @Path("uid") String uid);

    @DELETE("api/reduced-feeds/{uid}")
    Call<ApiResponse> deleteReducedFeed(@Header("Authorization") String auth, @Path("uid") String uid);

    @DELETE("api/feed-names/{uid}")
    Call<ApiResponse> deleteFeedName(@Header("Authorization") String auth, @Path("uid") String uid);

    @DELETE("api/breeds/{uid}")
    Call<ApiResponse> deleteBreed(@Header("Authorization") String auth, @Path("uid") String uid);

    @DELETE("api/groups/{uid}")
    Call<ApiResponse> deleteGroup(@Header("Authorization") String auth, @Path("uid") String uid);

    @DELETE("api/expenses/{uid}")
    Call<ApiResponse> deleteExpense(@Header("Authorization") String auth, @Path("uid") String uid);

    /**
     * Like the other deletes, the answer is a plain ApiResponse rather than a per-record result.
     */
    @DELETE("api/incomes/{uid}")
    Call<ApiResponse> deleteIncome(@Header("Authorization") String auth, @Path("uid") String uid);
}
