/*
 * Declares the app's whole HTTP API as one Retrofit service interface, with one suspend method per
 * endpoint. Each method's annotations say how its arguments are placed: path segments, query
 * parameters, an Authorization header, a JSON body or form fields. Retrofit builds the request,
 * and the converter set on the Retrofit instance turns argument objects into the body and decodes
 * the reply into a response model. Every method returns a Response wrapper, so HTTP error codes
 * arrive as an unsuccessful Response rather than as a thrown exception. Several endpoints share
 * argument and response classes, so changing one class changes several requests.
 */
package ir.nordetor.application.logic.webservice

import ir.nordetor.application.logic.webservice.argument.apps.CheckLoginArgs
import ir.nordetor.application.logic.webservice.argument.apps.LogoutAppArgs
import ir.nordetor.application.logic.webservice.argument.apps.RequestRegisterAppPpsArgs
import ir.nordetor.application.logic.webservice.argument.apps.SendContactArgs
import ir.nordetor.application.logic.webservice.argument.persons.ArzyabiRateArgs
import ir.nordetor.application.logic.webservice.argument.persons.EditPersonArgs
import ir.nordetor.application.logic.webservice.argument.persons.EditRelationArgs
import ir.nordetor.application.logic.webservice.argument.persons.InformationErrorReportArgs
import ir.nordetor.application.logic.webservice.argument.persons.PersonLikeArgs
import ir.nordetor.application.logic.webservice.argument.persons.PersonStateArgs
import ir.nordetor.application.logic.webservice.argument.persons.PpsLikeArgs
import ir.nordetor.application.logic.webservice.argument.persons.RegisterPersonArgs
import ir.nordetor.application.logic.webservice.argument.persons.RelationArgs
import ir.nordetor.application.logic.webservice.argument.persons.RelationRateArgs
import ir.nordetor.application.logic.webservice.argument.persons.RequestPpsReportArgs
import ir.nordetor.application.logic.webservice.argument.persons.RequestRegisterPersonPpsArgs
import ir.nordetor.application.logic.webservice.argument.users.AddPersonGroupArgs
import ir.nordetor.application.logic.webservice.argument.users.CallHistoryArgs
import ir.nordetor.application.logic.webservice.argument.users.CreateGroupArgs
import ir.nordetor.application.logic.webservice.argument.users.EditGroupArgs
import ir.nordetor.application.logic.webservice.argument.users.FavoriteGroupMembersArgs
import ir.nordetor.application.logic.webservice.argument.users.FirebaseClientKeyArgs
import ir.nordetor.application.logic.webservice.argument.users.PpsErrorReportArgs
import ir.nordetor.application.logic.webservice.argument.users.QuestionAnswerArgs
import ir.nordetor.application.logic.webservice.argument.users.RegisterUserArgs
import ir.nordetor.application.logic.webservice.argument.users.RequestBuyGiftArgs
import ir.nordetor.application.logic.webservice.argument.users.RequestRegisterRolesArgs
import ir.nordetor.application.logic.webservice.argument.users.RequestRegisterUserArgs
import ir.nordetor.application.logic.webservice.argument.users.RequestRegisterUserPpsArgs
import ir.nordetor.application.logic.webservice.argument.users.SendFileArgs
import ir.nordetor.application.logic.webservice.argument.users.SendFileGroupArgs
import ir.nordetor.application.logic.webservice.argument.users.ShareGroupArgs
import ir.nordetor.application.model.remote.collectionDialog.CollectionListDC
import ir.nordetor.application.model.remote.collectionDialog.ManagementDC
import ir.nordetor.application.model.remote.collectionDialog.PostCollectionDC
import ir.nordetor.application.model.remote.filterCategory.FilterCategoryDC
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.model.remote.login.register.PostRegisterDC
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.CatSkillsModel
import ir.nordetor.application.model.remote.response.ResponseSignUpDC
import ir.nordetor.application.model.remote.response.apps.ChangeLogResponseModel
import ir.nordetor.application.model.remote.response.apps.CheckLoginResponseModel
import ir.nordetor.application.model.remote.response.apps.CheckSendContactResponseModel
import ir.nordetor.application.model.remote.response.apps.CheckUpdateResponseModel
import ir.nordetor.application.model.remote.response.apps.LogoutAppResponseModel
import ir.nordetor.application.model.remote.response.apps.OfflineDataResponseModel
import ir.nordetor.application.model.remote.response.apps.RequestRegisterAppPpsResponseModel
import ir.nordetor.application.model.remote.response.apps.SendContactResponseModel
import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel
import ir.nordetor.application.model.remote.response.apps.SlidesResponseModel
import ir.nordetor.application.model.remote.response.apps.SupportResponseModel
import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.model.remote.response.datavalues.CollectionCategoryResponseModel
import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.model.remote.response.datavalues.DataValuesResponseModel
import ir.nordetor.application.model.remote.response.datavalues.PersonTypesResponseModel
import ir.nordetor.application.model.remote.response.datavalues.RelationKindsResponseModel
import ir.nordetor.application.model.remote.response.locations.LocationsResponseModel
import ir.nordetor.application.model.remote.response.persons.ArzyabiRateResponseModel
import ir.nordetor.application.model.remote.response.persons.ArzyabiScoreResponseModel
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.model.remote.response.persons.EditPersonResponseModel
import ir.nordetor.application.model.remote.response.persons.EditRelationResponseModel
import ir.nordetor.application.model.remote.response.persons.InformationErrorReportResponseModel
import ir.nordetor.application.model.remote.response.persons.PersonLikeResponseModel
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.response.persons.PersonSeenResponseModel
import ir.nordetor.application.model.remote.response.persons.PersonStateResponseModel
import ir.nordetor.application.model.remote.response.persons.PpsLikeResponseModel
import ir.nordetor.application.model.remote.response.persons.RegisterPersonResponseModel
import ir.nordetor.application.model.remote.response.persons.RelatedCollectionsResponseModel
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.model.remote.response.persons.RelationRateResponseModel
import ir.nordetor.application.model.remote.response.persons.RelationResponseModel
import ir.nordetor.application.model.remote.response.persons.RequestAvatarResponseModel
import ir.nordetor.application.model.remote.response.persons.RequestPpsReportResponseModel
import ir.nordetor.application.model.remote.response.persons.RequestRegisterPersonPpsResponseModel
import ir.nordetor.application.model.remote.response.users.AddPersonGroupResponseModel
import ir.nordetor.application.model.remote.response.users.CallHistoryResponseModel
import ir.nordetor.application.model.remote.response.users.ClubStateResponseModel
import ir.nordetor.application.model.remote.response.users.CreateGroupResponseModel
import ir.nordetor.application.model.remote.response.users.DeleteFavoriteGroupMembersResponseModel
import ir.nordetor.application.model.remote.response.users.DeleteGroupMembersResponseModel
import ir.nordetor.application.model.remote.response.users.DeleteGroupResponseModel
import ir.nordetor.application.model.remote.response.users.EditGroupResponseModel
import ir.nordetor.application.model.remote.response.users.FavoriteGroupMembersResponseModel
import ir.nordetor.application.model.remote.response.users.FirebaseClientKeyResponseModel
import ir.nordetor.application.model.remote.response.users.GiftListResponseModel
import ir.nordetor.application.model.remote.response.users.PersonsIntroducedResponseModel
import ir.nordetor.application.model.remote.response.users.PinGroupResponseModel
import ir.nordetor.application.model.remote.response.users.PpsErrorReportResponseModel
import ir.nordetor.application.model.remote.response.users.QuestionAnswerResponseModel
import ir.nordetor.application.model.remote.response.users.RandomQuestionCheckResponseModel
import ir.nordetor.application.model.remote.response.users.RequestBuyGiftResponseModel
import ir.nordetor.application.model.remote.response.users.RequestRegisterRolesResponseModel
import ir.nordetor.application.model.remote.response.users.RequestRegisterUserPpsResponseModel
import ir.nordetor.application.model.remote.response.users.RequestRegisterUserResponseModel
import ir.nordetor.application.model.remote.response.users.ScoreDetailResponseModel
import ir.nordetor.application.model.remote.response.users.ScoreListResponseModel
import ir.nordetor.application.model.remote.response.users.SendFileGroupResponseModel
import ir.nordetor.application.model.remote.response.users.SendFileResponseModel
import ir.nordetor.application.model.remote.response.users.ShareGroupResponseModel
import ir.nordetor.application.model.remote.response.users.UserGroupsResponseModel
import ir.nordetor.application.model.remote.response.users.UserInfoResponseModel
import ir.nordetor.application.model.remote.response.users.UserRolesResponseModel
import ir.nordetor.application.model.remote.top100.Top100ScoreModel
import ir.nordetor.application.view.collectionDialog.post.ResponsePostCollectionDC

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit.create builds the implementation at runtime. No path starts with '/', so each path is
 * resolved relative to the base URL's own path, and that base URL must end with '/'. Because the
 * methods suspend, a network or conversion failure is thrown from the call, while a non-2xx status
 * comes back inside the Response. Callers must check isSuccessful before reading body().
 */
interface IWebService {
    /**
     * Adds persons to one group of a user. Retrofit URL-encodes the values that fill user_code and
     * group_id. AddPersonGroupArgs is serialized as the JSON body. The Authorization header gets
     * the token string exactly as passed, so any scheme prefix must already be part of it.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/Groups/{group_id}/Persons/ ")
    suspend fun addPersonGroup(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("group_id") groupId: String,
        @Body args: AddPersonGroupArgs
    ): Response<AddPersonGroupResponseModel>

    /**
     * Rates one Arzyabi item of a person. userArzyabiRate sends the same ArzyabiRateArgs and
     * decodes the same ArzyabiRateResponseModel for a user code, so both classes must suit both
     * endpoints.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{person_code}/Arzyabi/{arzyabi_id}/ArzyabiRate/ ")
    suspend fun arzyabiRate(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Path("arzyabi_id") arzyabiId: String,
        @Body args: ArzyabiRateArgs
    ): Response<ArzyabiRateResponseModel>

    /**
     * Reads a person's Arzyabi score. userArzyabiScore decodes the same ArzyabiScoreResponseModel
     * from the user-side path.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Persons/{person_code}/ArzyabiScore")
    suspend fun arzyabiScore(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String
    ): Response<ArzyabiScoreResponseModel>

    /**
     * Searches persons with ten required String filters plus page. Retrofit omits a query whose
     * value is null, so person_code appears in the URL only when the caller supplies it. The
     * non-null filters are always sent, and an empty string still produces a key with an empty
     * value, such as search_text=. getTop100ScoreList targets this same path with a different
     * parameter set and model.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Persons/BisimchiSearch")
    suspend fun bisimchiSearch(
        @Header("Authorization") token: String,
        @Query("skill_id") skillId: String,
        @Query("province_id") provinceId: String,
        @Query("city_id") cityId: String,
        @Query("group_id") groupId: String,
        @Query("is_favorite") isFavorite: String,
        @Query("search_text") searchText: String,
        @Query("sex_id") sexId: String,
        @Query("geo_point") geoPoint: String,
        @Query("distance") distance: String,
        @Query("page") page: String,
        @Query("person_code") personCode: String? = null,
    ): Response<BisimchiSearchResponseModel>

    /**
     * Posts a call-history record for a user. CallHistoryArgs becomes the JSON body and the user
     * code fills the path.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/CallHistory/ ")
    suspend fun callHistory(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: CallHistoryArgs
    ): Response<CallHistoryResponseModel>

    /**
     * Fetches the change log for a package. It declares no Authorization header parameter, so it
     * can be called with only the package name.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Apps/ChangeLog")
    suspend fun changeLog(
        @Query("package_name") packageName: String,
    ): Response<ChangeLogResponseModel>

    /**
     * Uses the same path, query key and response type as changeLog, so the two methods produce
     * identical requests.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Apps/ChangeLog")
    suspend fun changeLog2(
        @Query("package_name") packageName: String,
    ): Response<ChangeLogResponseModel>

    /**
     * Posts CheckLoginArgs for the user code in the path. No token parameter is declared here, so
     * any credentials this check needs must travel inside the body.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Apps/{user_code}/CheckLogin")
    suspend fun checkLogin(
        @Path("user_code") userCode: String,
        @Body args: CheckLoginArgs
    ): Response<CheckLoginResponseModel>

    /**
     * Takes only the token. No user code or query is sent, so the token is the only per-user input
     * in this request.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Apps/CheckSendContact/ ")
    suspend fun checkSendContact(
        @Header("Authorization") token: String,
    ): Response<CheckSendContactResponseModel>

    /**
     * Sends the package name and current version as query strings and declares no token. support
     * takes exactly the same pair of queries.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Apps/CheckUpdate")
    suspend fun checkUpdate(
        @Query("package_name") packageName: String,
        @Query("current_version") currentVersion: String
    ): Response<CheckUpdateResponseModel>

    /**
     * Reads club help content; the only input is the token header.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/DataValues/ClubHelp/ ")
    suspend fun clubHelp(
        @Header("Authorization") token: String,
    ): Response<ClubHelpResponseModel>

    /**
     * Reads the club state; the only input is the token header, as in clubHelp.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/ClubState/ ")
    suspend fun clubState(
        @Header("Authorization") token: String,
    ): Response<ClubStateResponseModel>

    /**
     * Lists collections through v2 with sixteen String filters and a page. append_inactive is an
     * Int, which Retrofit writes as its decimal text, for example 0 becomes append_inactive=0.
     * None of the parameters is nullable, so every key is always present in the URL, with an empty
     * value when the caller passes an empty string.
     */
    @Headers("Content-Type: application/json")
    @GET("v2/Collections")
    suspend fun collections(
        @Header("Authorization") token: String,
        @Query("client_name") clientName: String,
        @Query("pelak") pelak: String,
        @Query("name") name: String,
        @Query("nickname") nickname: String,
        @Query("starting_year") startingYear: String,
        @Query("management_type") managementType: String,
        @Query("collection_type_id") collectionTypeId: String,
        @Query("collection_group_id") collectionGroupId: String,
        @Query("description") description: String,
        @Query("register_user_id") registerUserId: String,
        @Query("register_date") registerDate: String,
        @Query("order_by") orderBy: String,
        @Query("province_id") provinceId: String,
        @Query("city_id") cityId: String,
        @Query("category_id") categoryId: String,
        @Query("append_inactive") appendInactive: Int,
        @Query("page") page: String
    ): Response<CollectionsResponseModel>

    /**
     * The Kotlin parameter searchText is sent under the wire name search_word. Renaming the
     * parameter does not change the request; only the annotation value does.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Collections/Categories")
    suspend fun collectionsCategories(
        @Header("Authorization") token: String,
        @Query("client_name") clientName: String,
        @Query("search_word") searchText: String,
    ): Response<CollectionCategoryResponseModel>

    /**
     * Creates a group for a user from CreateGroupArgs. deleteGroup, editGroup and pinGroup later
     * address that group by its group_id.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/Groups/ ")
    suspend fun createGroup(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: CreateGroupArgs,
    ): Response<CreateGroupResponseModel>

    /**
     * Reads data values for the group named by group_data, with no token. getManagementData calls
     * the same path but decodes into ManagementDC.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/DataValues")
    suspend fun dataValues(@Query("group_data") groupData: String): Response<DataValuesResponseModel>

    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "v1/Users/{user_code}/FavoriteGroupMembers/ ", hasBody = true)
    @FormUrlEncoded
    suspend fun deleteFavoriteGroupMembers(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Field("person_code") personCode: String,
    ): Response<DeleteFavoriteGroupMembersResponseModel>

    @Headers("Content-Type: application/json")
    @DELETE("v1/Users/{user_code}/Groups/{group_id}/ ")
    suspend fun deleteGroup(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("group_id") groupId: String,
    ): Response<DeleteGroupResponseModel>

    @Headers("Content-Type: application/json")
    @HTTP(method = "DELETE", path = "v1/Users/{user_code}/Groups/{group_id}/Persons/ ", hasBody = true)
    @FormUrlEncoded
    suspend fun deleteGroupMembers(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("group_id") groupId: String,
        @Field("person_code") personCode: String,
    ): Response<DeleteGroupMembersResponseModel>

    /**
     * Replaces a group's editable data with EditGroupArgs using PUT. The user code and group id in
     * the path select the group.
     */
    @Headers("Content-Type: application/json")
    @PUT("v1/Users/{user_code}/Groups/{group_id}/ ")
    suspend fun editGroup(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("group_id") groupId: String,
        @Body args: EditGroupArgs
    ): Response<EditGroupResponseModel>

    /**
     * Sends an edit request for a person. editUser reuses EditPersonArgs and
     * EditPersonResponseModel, so changing either class also changes the user edit.
     */
    @Headers("Content-Type: application/json")
    @PUT("v1/Persons/{person_code}/RequestEditPerson")
    suspend fun editPerson(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Body args: EditPersonArgs
    ): Response<EditPersonResponseModel>

    /**
     * Updates an existing relation of a person, selected by relation_id. relation is the call that
     * posts a new one.
     */
    @Headers("Content-Type: application/json")
    @PUT("v1/Persons/{person_code}/Relation/{relation_id}")
    suspend fun editRelation(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Path("relation_id") relationId: String,
        @Body args: EditRelationArgs
    ): Response<EditRelationResponseModel>

    /**
     * Requests an edit of a user with the same argument and response classes as editPerson; only
     * the path differs.
     */
    @Headers("Content-Type: application/json")
    @PUT("v1/Users/{user_code}/RequestEditUser")
    suspend fun editUser(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: EditPersonArgs
    ): Response<EditPersonResponseModel>

    /**
     * Adds members to the user's favorites from FavoriteGroupMembersArgs. Removal goes through
     * deleteFavoriteGroupMembers, which sends a form field instead of JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/FavoriteGroupMembers/ ")
    suspend fun favoriteGroupMembers(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: FavoriteGroupMembersArgs
    ): Response<FavoriteGroupMembersResponseModel>

    /**
     * Posts FirebaseClientKeyArgs for a user. It needs both the token and the user code.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/FirebaseClientKey")
    suspend fun firebaseClientKey(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: FirebaseClientKeyArgs
    ): Response<FirebaseClientKeyResponseModel>

    /**
     * This is one of four methods on v2/DataValues/Skills, together with getFilterCategory,
     * getHomeNewCategoryData and skills. Each decodes the reply into a different class, so a
     * change in the server's reply shape touches all four models.
     */
    @Headers("Content-Type: application/json")
    @GET("v2/DataValues/Skills")
    suspend fun getCatAndSkills(
        @Header("Authorization") token: String,
        @Query("client_name") clientName: String,
    ): Response<CatSkillsModel>

    /**
     * Needs no token. page and level1_id default to null, and Retrofit drops null queries. A call
     * that passes only type and client_name therefore sends just those two keys.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Categories")
    suspend fun getCollectionListData(
        @Query("type") type: String,
        @Query("client_name") client_name: String,
        @Query("page") page: Int? = null,
        @Query("level1_id") level1_id: Int? = null,
    ): Response<CollectionListDC>

    /**
     * Calls the shared skills path with no query at all, only the token. It decodes into
     * FilterCategoryDC.
     */
    @Headers("Content-Type: application/json")
    @GET("v2/DataValues/Skills")
    suspend fun getFilterCategory(
        @Header("Authorization") token: String,
    ): Response<FilterCategoryDC>

    /**
     * Same path and query as getCatAndSkills, but the reply is decoded into
     * HomeNewCategoryDataClass.
     */
    @Headers("Content-Type: application/json")
    @GET("v2/DataValues/Skills")
    suspend fun getHomeNewCategoryData(
        @Header("Authorization") token: String,
        @Query("client_name") clientName: String,
    ): Response<HomeNewCategoryDataClass>

    /**
     * Same path as dataValues. group_data has a default literal, so a caller that passes nothing
     * still sends that fixed value, and the reply is decoded into ManagementDC.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/DataValues")
    suspend fun getManagementData(@Query("group_data") group_data: String = "modiriat"): Response<ManagementDC>

    /**
     * Reuses the BisimchiSearch path with only page, limit and sort_by. None of bisimchiSearch's
     * filter keys are sent, and the reply is decoded into Top100ScoreModel instead of
     * BisimchiSearchResponseModel.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Persons/BisimchiSearch")
    suspend fun getTop100ScoreList(
        @Header("Authorization") token: String,
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("sort_by") sort_by: String,
    ): Response<Top100ScoreModel>

    /**
     * Reports an information error about a person from InformationErrorReportArgs. ppsErrorReport
     * is the user-side report call.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{person_code}/InformationErrorReport/ ")
    suspend fun informationErrorReport(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Body args: InformationErrorReportArgs
    ): Response<InformationErrorReportResponseModel>

    /**
     * Queries locations with no token. input_type and input_value select what is given, and
     * output_type selects what is returned. All six parameters are non-null Strings, so every key
     * is always sent, even when it is empty.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Locations")
    suspend fun locations(
        @Query("client_name") clientName: String,
        @Query("input_type") inputType: String,
        @Query("input_value") inputValue: String,
        @Query("output_type") outputType: String,
        @Query("search_text") searchText: String,
        @Query("page") page: String,
    ): Response<LocationsResponseModel>

    /**
     * Logs the app out for the user code in the path. No Authorization header parameter is
     * declared, so LogoutAppArgs carries whatever the server needs.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Apps/{user_code}/LogoutApp")
    suspend fun logoutApp(
        @Path("user_code") userCode: String,
        @Body args: LogoutAppArgs
    ): Response<LogoutAppResponseModel>

    /**
     * Fetches offline data for a package; it needs both the token and the package name.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Apps/OfflineData")
    suspend fun offlineData(
        @Header("Authorization") token: String,
        @Query("package_name") packageName: String
    ): Response<OfflineDataResponseModel>

    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{pelak}/Like")
    suspend fun personLike(
        @Header("Authorization") token: String,
        @Path("pelak") personCode: String,
        @Body args: PersonLikeArgs
    ): Response<PersonLikeResponseModel>

    /**
     * append_inactive is a String here, while collections takes it as an Int. Both are sent as the
     * same query text, so callers must format the value themselves.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Persons/{person_code}/PersonProfile")
    suspend fun personProfile(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Query("append_inactive") appendInactive: String,
    ): Response<PersonProfileResponseModel>

    /**
     * Marks a person as seen. The method has no body parameter, so Retrofit sends this POST with
     * an empty body.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{person_code}/Seen")
    suspend fun personSeen(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
    ): Response<PersonSeenResponseModel>

    /**
     * Changes a person's state with PATCH on the v2 path. PersonStateArgs holds only the fields
     * being changed.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v2/Persons/{person_code}/State")
    suspend fun personState(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Body args: PersonStateArgs
    ): Response<PersonStateResponseModel>

    /**
     * Takes no parameters at all, neither a token nor a query, so it returns the same request
     * every time.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Apps/DataValues/PersonTypes")
    suspend fun personTypes(): Response<PersonTypesResponseModel>

    /**
     * Lists the persons introduced by a user, keyed by user code.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/{user_code}/PersonsIntroduced")
    suspend fun personsIntroduced(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
    ): Response<PersonsIntroducedResponseModel>

    /**
     * The pin value is a path segment of type String, so the pin state is carried in the URL
     * rather than in a body.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v1/Users/{user_code}/Groups/{group_id}/Pin/{pin}/ ")
    suspend fun pinGroup(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("group_id") groupId: String,
        @Path("pin") pin: String,
    ): Response<PinGroupResponseModel>

    /**
     * Posts a new collection through v3. The response type ResponsePostCollectionDC is also the
     * reply type of the PostRegisterDC overload of postRegisterData.
     */
    @Headers("Content-Type: application/json")
    @POST("v3/Collections")
    suspend fun postCollectionData(
        @Header("Authorization") token: String,
        @Body args: PostCollectionDC,
    ): Response<ResponsePostCollectionDC>

    /**
     * Overloads postRegisterData on the same v3 path without a token. Kotlin picks this version
     * when the argument is a RegisterPersonArgs, and its reply is read as a plain String.
     */
    @Headers("Content-Type: application/json")
    @POST("v3/Persons")
    suspend fun postRegisterData(
        @Body data: RegisterPersonArgs
    ): Response<String>

    /**
     * This is the overload chosen for a PostRegisterDC argument. It hits the same v3/Persons path
     * but decodes into ResponsePostCollectionDC.
     */
    @Headers("Content-Type: application/json")
    @POST("v3/Persons")
    suspend fun postRegisterData(
        @Body args: PostRegisterDC,
    ): Response<ResponsePostCollectionDC>

    /**
     * Sends a PPS error report from a user. PpsErrorReportArgs becomes the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/PpsErrorReport")
    suspend fun ppsErrorReport(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: PpsErrorReportArgs
    ): Response<PpsErrorReportResponseModel>

    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{person_code}/Pps/{Pps_id}/Like")
    suspend fun ppsLike(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Path("Pps_id") ppsId: String,
        @Body args: PpsLikeArgs
    ): Response<PpsLikeResponseModel>

    /**
     * Posts a question answer with only the token and QuestionAnswerArgs. No user code is sent.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/QuestionAnswer/ ")
    suspend fun questionAnswer(
        @Header("Authorization") token: String,
        @Body args: QuestionAnswerArgs
    ): Response<QuestionAnswerResponseModel>

    /**
     * Reads the random-question check. The only input is the token header.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/RandomQuestionCheck/ ")
    suspend fun randomQuestionCheck(@Header("Authorization") token: String): Response<RandomQuestionCheckResponseModel>

    /**
     * Registers a person through v2 with a token. The v3 postRegisterData overload sends the same
     * RegisterPersonArgs type without a token and decodes a different reply.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/Persons")
    suspend fun registerPerson(
        @Header("Authorization") token: String,
        @Body args: RegisterPersonArgs
    ): Response<RegisterPersonResponseModel>

    /**
     * Sends a DELETE with no body for a person's register request. It decodes the same
     * RegisterPersonResponseModel as registerPerson.
     */
    @Headers("Content-Type: application/json")
    @DELETE("v1/Persons/{person_code}/RegisterRequest/ ")
    suspend fun registerRequest(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String
    ): Response<RegisterPersonResponseModel>

    /**
     * Takes the same RegisterPersonArgs body as registerPerson, with a token, and decodes into
     * ResponseSignUpDC.
     */
    @POST
    @Headers("Content-Type: application/json")
    suspend fun registerSignUpUser(
        @Header("Authorization") token: String,
        @Body args: RegisterPersonArgs
    ): Response<ResponseSignUpDC>

    /**
     * Registers a user on v2, keyed by the mobile value in the path, with no token.
     * requestRegisterUser posts to the v1 RequestRegisterUser path under the same kind of key.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/Users/{mobile}/RegisterUser")
    suspend fun registerUser(
        @Path("mobile") mobile: String,
        @Body args: RegisterUserArgs
    ): Response<RegisterResponseDC>

    /**
     * Lists collections related to a person. userRelatedCollections decodes the same model for a
     * user.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Persons/{person_code}/RelatedCollections")
    suspend fun relatedCollections(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String
    ): Response<RelatedCollectionsResponseModel>

    /**
     * Lists PPS items related to a person. userRelatedPps is the user-side counterpart with the
     * same model.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Persons/{person_code}/RelatedPps")
    suspend fun relatedPps(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String
    ): Response<RelatedPpsResponseModel>

    /**
     * Creates a relation for a person from RelationArgs. editRelation and relationRate then
     * address a relation by its relation_id.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{person_code}/Relation")
    suspend fun relation(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Body args: RelationArgs
    ): Response<RelationResponseModel>

    /**
     * Returns relation kinds valid between two entity ids, with no token. Both ids are required
     * Strings.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/DataValues/RelationKinds")
    suspend fun relationKinds(
        @Query("first_entity_id") firstEntityId: String,
        @Query("second_entity_id") secondEntityId: String,
    ): Response<RelationKindsResponseModel>

    /**
     * Rates one relation of a person. userRelationRate shares RelationRateArgs and
     * RelationRateResponseModel.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{person_code}/Relation/{relation_id}/RelationRate/ ")
    suspend fun relationRate(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Path("relation_id") relationId: String,
        @Body args: RelationRateArgs
    ): Response<RelationRateResponseModel>

    /**
     * Fetches a person's picture as a JSON RequestAvatarResponseModel, not as raw image bytes,
     * because the return type is a decoded model.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Persons/{person_code}/Pic")
    suspend fun requestAvatar(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
    ): Response<RequestAvatarResponseModel>

    /**
     * Requests buying a gift for a user from RequestBuyGiftArgs. userGiftList reads the available
     * gifts.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/BuyGift/ ")
    suspend fun requestBuyGift(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: RequestBuyGiftArgs
    ): Response<RequestBuyGiftResponseModel>

    /**
     * Reports an error on one PPS item of a person. The person code and Pps_id both fill the path.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{person_code}/Pps/{Pps_id}/RequestPpsError/ ")
    suspend fun requestPpsReport(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Path("Pps_id") ppsId: String,
        @Body args: RequestPpsReportArgs
    ): Response<RequestPpsReportResponseModel>

    /**
     * Requests a PPS registration at app level. Only the token is sent with the body; no person or
     * user code is given.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Apps/RequestRegisterPps")
    suspend fun requestRegisterAppPps(
        @Header("Authorization") token: String,
        @Body args: RequestRegisterAppPpsArgs
    ): Response<RequestRegisterAppPpsResponseModel>

    /**
     * Same kind of request as requestRegisterAppPps, but scoped to the person code in the path.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Persons/{person_code}/RequestRegisterPps")
    suspend fun requestRegisterPersonPps(
        @Header("Authorization") token: String,
        @Path("person_code") personCode: String,
        @Body args: RequestRegisterPersonPpsArgs
    ): Response<RequestRegisterPersonPpsResponseModel>

    /**
     * Requests roles for a user from RequestRegisterRolesArgs. userRoles reads the roles held.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/RequestRegisterRoles")
    suspend fun requestRegisterRoles(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: RequestRegisterRolesArgs
    ): Response<RequestRegisterRolesResponseModel>

    /**
     * Posts to v1 RequestRegisterUser keyed by the mobile value in the path, with no token.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{mobile}/RequestRegisterUser")
    suspend fun requestRegisterUser(
        @Path("mobile") mobile: String,
        @Body args: RequestRegisterUserArgs
    ): Response<RequestRegisterUserResponseModel>

    /**
     * User-scoped PPS registration request; it sits alongside the app-level and person-level
     * variants above.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/RequestRegisterPps")
    suspend fun requestRegisterUserPps(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: RequestRegisterUserPpsArgs
    ): Response<RequestRegisterUserPpsResponseModel>

    /**
     * Reads one page of score details. page is a String, so callers convert the page number to
     * text.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/ScoreDetail/ ")
    suspend fun scoreDetail(
        @Header("Authorization") token: String,
        @Query("page") page: String
    ): Response<ScoreDetailResponseModel>

    /**
     * Reads the score list; the only input is the token header.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/ScoreList")
    suspend fun scoreList(
        @Header("Authorization") token: String,
    ): Response<ScoreListResponseModel>

    /**
     * The body is a Map rather than a data class. A JSON converter writes it as one object whose
     * top-level property names are the map keys and whose values are the serialized
     * InternalContact entries.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Apps/SendContact/ ")
    suspend fun sendContact(
        @Header("Authorization") token: String,
        @Body args: Map<String, SendContactArgs.InternalContact>
    ): Response<SendContactResponseModel>

    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/Files")
    suspend fun sendFile(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Body args: SendFileArgs
    ): Response<SendFileResponseModel>

    /**
     * Group variant of sendFile. It is also JSON-bodied, and the group id is added to the path.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/Groups/{group_id}/Files")
    suspend fun sendFileGroup(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("group_id") groupId: String,
        @Body args: SendFileGroupArgs
    ): Response<SendFileGroupResponseModel>

    /**
     * Shares a group using ShareGroupArgs. The user code and group id select the group.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/Groups/{group_id}/Share/ ")
    suspend fun shareGroup(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("group_id") groupId: String,
        @Body args: ShareGroupArgs
    ): Response<ShareGroupResponseModel>

    /**
     * Pages through the shared skills path with search_text and page. It decodes into
     * SkillsResponseModel.
     */
    @Headers("Content-Type: application/json")
    @GET("v2/DataValues/Skills")
    suspend fun skills(
        @Header("Authorization") token: String,
        @Query("search_text") searchText: String,
        @Query("page") page: String,
    ): Response<SkillsResponseModel>

    /**
     * slide_id is a nullable Int without a default, so every caller must pass it explicitly.
     * Passing null leaves slide_id out of the URL.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Apps/Slides")
    suspend fun slides(
        @Query("client_name") clientName: String,
        @Query("slide_type") slideType: String,
        @Query("slide_id") slideId: Int?,
    ): Response<SlidesResponseModel>

    /**
     * Takes the same package_name and current_version queries as checkUpdate, with no token, and
     * decodes into SupportResponseModel.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Apps/Support")
    suspend fun support(
        @Query("package_name") packageName: String,
        @Query("current_version") currentVersion: String
    ): Response<SupportResponseModel>

    /**
     * User-side twin of arzyabiRate. The same args and response classes are used, with user_code
     * in place of person_code.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/Arzyabi/{arzyabi_id}/ArzyabiRate/ ")
    suspend fun userArzyabiRate(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("arzyabi_id") arzyabiId: String,
        @Body args: ArzyabiRateArgs
    ): Response<ArzyabiRateResponseModel>

    /**
     * User-side twin of arzyabiScore that decodes the same ArzyabiScoreResponseModel.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/{user_code}/ArzyabiScore")
    suspend fun userArzyabiScore(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String
    ): Response<ArzyabiScoreResponseModel>

    /**
     * Lists gifts. The only input is the token header; requestBuyGift is the purchase call.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/GiftList/ ")
    suspend fun userGiftList(
        @Header("Authorization") token: String,
    ): Response<GiftListResponseModel>

    /**
     * Lists a user's groups. The type query is a required String that filters which groups are
     * returned.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/{user_code}/Groups/ ")
    suspend fun userGroups(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Query("type") type: String
    ): Response<UserGroupsResponseModel>

    /**
     * Reads the user info model for the user code in the path.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/{user_code}/UserInfo")
    suspend fun userInfo(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String
    ): Response<UserInfoResponseModel>

    /**
     * Decodes into PersonProfileResponseModel, the class personProfile also uses. Its
     * append_inactive is likewise a String.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/{user_code}/UserProfile")
    suspend fun userProfile(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Query("append_inactive") appendInactive: String,
    ): Response<PersonProfileResponseModel>

    /**
     * User-side counterpart of relatedCollections; both decode RelatedCollectionsResponseModel.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/{user_code}/RelatedCollections")
    suspend fun userRelatedCollections(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String
    ): Response<RelatedCollectionsResponseModel>

    /**
     * User-side counterpart of relatedPps; both decode RelatedPpsResponseModel.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/{user_code}/RelatedPps")
    suspend fun userRelatedPps(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String
    ): Response<RelatedPpsResponseModel>

    /**
     * User-side twin of relationRate, keyed by user code and relation id.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/Users/{user_code}/Relation/{relation_id}/RelationRate/ ")
    suspend fun userRelationRate(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String,
        @Path("relation_id") relationId: String,
        @Body args: RelationRateArgs
    ): Response<RelationRateResponseModel>

    /**
     * Reads the roles of a user. requestRegisterRoles is the call that asks for new ones.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/Users/{user_code}/Roles")
    suspend fun userRoles(
        @Header("Authorization") token: String,
        @Path("user_code") userCode: String
    ): Response<UserRolesResponseModel>
}
