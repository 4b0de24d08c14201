/*
 * Callers pass tokens, codes and form values. Each method fills in nulls, builds any argument
 * object, calls the matching api method and lets request read the reply as the given class. Calls
 * that act on several ids go through each, one request per id, stopping at the first result that
 * is not SUCCESS. Some calls send no token at all, such as login, registration, update checks,
 * locations and lookup values. Some supply fixed values themselves, such as the package id from
 * BuildConfig. The object keeps no fields of its own, and api is looked up anew on each use.
 */
package ir.nordetor.application.logic.webservice

import ir.nordetor.application.BuildConfig
import ir.nordetor.application.logic.webservice.argument.apps.CheckLoginArgs
import ir.nordetor.application.logic.webservice.argument.apps.LogoutAppArgs
import ir.nordetor.application.logic.webservice.argument.apps.RequestRegisterAppPpsArgs
import ir.nordetor.application.logic.webservice.argument.persons.ArzyabiRateArgs
import ir.nordetor.application.logic.webservice.argument.persons.PpsLikeArgs
import ir.nordetor.application.logic.webservice.argument.persons.RegisterPersonArgs
import ir.nordetor.application.logic.webservice.argument.persons.RelationRateArgs
import ir.nordetor.application.logic.webservice.argument.persons.RequestRegisterPersonPpsArgs
import ir.nordetor.application.logic.webservice.argument.users.AddPersonGroupArgs
import ir.nordetor.application.logic.webservice.argument.users.CallHistoryArgs
import ir.nordetor.application.logic.webservice.argument.users.CreateGroupArgs
import ir.nordetor.application.logic.webservice.argument.users.EditGroupArgs
import ir.nordetor.application.logic.webservice.argument.users.ShareGroupArgs
import ir.nordetor.application.logic.webservice.argument.users.FavoriteGroupMembersArgs
import ir.nordetor.application.logic.webservice.argument.users.RegisterUserArgs
import ir.nordetor.application.logic.webservice.argument.users.RequestBuyGiftArgs
import ir.nordetor.application.logic.webservice.argument.users.RequestRegisterRolesArgs
import ir.nordetor.application.logic.webservice.argument.users.RequestRegisterUserArgs
import ir.nordetor.application.logic.webservice.argument.users.RequestRegisterUserPpsArgs
import ir.nordetor.application.logic.webservice.base.BaseWebServiceManager
import ir.nordetor.application.logic.webservice.argument.persons.EditPersonArgs
import ir.nordetor.application.model.remote.collectionDialog.CollectionListDC
import ir.nordetor.application.model.remote.collectionDialog.ManagementDC
import ir.nordetor.application.model.remote.collectionDialog.PostCollectionDC
import ir.nordetor.application.model.remote.response.persons.EditPersonResponseModel
import ir.nordetor.application.model.remote.filterCategory.FilterCategoryDC
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.CatSkillsModel
import ir.nordetor.application.model.remote.login.register.PostRegisterDC
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.response.apps.ChangeLogResponseModel
import ir.nordetor.application.model.remote.response.apps.CheckLoginResponseModel
import ir.nordetor.application.model.remote.response.apps.CheckUpdateResponseModel
import ir.nordetor.application.model.remote.response.apps.LogoutAppResponseModel
import ir.nordetor.application.model.remote.response.apps.RequestRegisterAppPpsResponseModel
import ir.nordetor.application.model.remote.response.apps.OfflineDataResponseModel
import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel
import ir.nordetor.application.model.remote.response.apps.SlidesResponseModel
import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.model.remote.response.datavalues.CollectionCategoryResponseModel
import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.model.remote.response.datavalues.DataValuesResponseModel
import ir.nordetor.application.model.remote.response.locations.LocationsResponseModel
import ir.nordetor.application.model.remote.response.persons.ArzyabiRateResponseModel
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.response.persons.PpsLikeResponseModel
import ir.nordetor.application.model.remote.response.persons.RegisterPersonResponseModel
import ir.nordetor.application.model.remote.response.persons.RelationRateResponseModel
import ir.nordetor.application.model.remote.response.persons.RequestAvatarResponseModel
import ir.nordetor.application.model.remote.response.persons.RequestRegisterPersonPpsResponseModel
import ir.nordetor.application.model.remote.response.users.AddPersonGroupResponseModel
import ir.nordetor.application.model.remote.response.users.CallHistoryResponseModel
import ir.nordetor.application.model.remote.response.users.ClubStateResponseModel
import ir.nordetor.application.model.remote.response.users.CreateGroupResponseModel
import ir.nordetor.application.model.remote.response.users.DeleteFavoriteGroupMembersResponseModel
import ir.nordetor.application.model.remote.response.users.DeleteGroupMembersResponseModel
import ir.nordetor.application.model.remote.response.users.DeleteGroupResponseModel
import ir.nordetor.application.model.remote.response.users.EditGroupResponseModel
import ir.nordetor.application.model.remote.response.users.ShareGroupResponseModel
import ir.nordetor.application.model.remote.response.users.FavoriteGroupMembersResponseModel
import ir.nordetor.application.model.remote.response.users.PinGroupResponseModel
import ir.nordetor.application.model.remote.response.users.RequestRegisterRolesResponseModel
import ir.nordetor.application.model.remote.response.users.RequestRegisterUserPpsResponseModel
import ir.nordetor.application.model.remote.response.users.RequestRegisterUserResponseModel
import ir.nordetor.application.model.remote.response.users.UserGroupsResponseModel
import ir.nordetor.application.model.remote.response.users.UserRolesResponseModel
import ir.nordetor.application.model.remote.top100.Top100ScoreModel
import ir.nordetor.application.model.remote.response.datavalues.RelationKindsResponseModel
import ir.nordetor.application.logic.webservice.argument.persons.InformationErrorReportArgs
import ir.nordetor.application.logic.webservice.argument.persons.RequestPpsReportArgs
import ir.nordetor.application.model.remote.response.persons.ArzyabiScoreResponseModel
import ir.nordetor.application.model.remote.response.persons.InformationErrorReportResponseModel
import ir.nordetor.application.model.remote.response.persons.RelatedCollectionsResponseModel
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.model.remote.response.persons.RequestPpsReportResponseModel
import ir.nordetor.application.model.remote.response.users.GiftListResponseModel
import ir.nordetor.application.model.remote.response.users.PersonsIntroducedResponseModel
import ir.nordetor.application.model.remote.response.users.RequestBuyGiftResponseModel
import ir.nordetor.application.model.remote.response.users.ScoreDetailResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.view.collectionDialog.post.ResponsePostCollectionDC

/**
 * One suspend call per server request the app makes, each giving a Resource of the response
 * model (see BaseWebServiceManager.request). A null token or user code is sent as empty text.
 */
object WebServiceManager : BaseWebServiceManager() {

    /**
     * Calls webService() every time api is read, so each request uses whatever that returns at
     * that moment rather than an instance stored here.
     */
    private val api get() = webService()

    /**
     * Runs call once per code, in list order, and returns the Resource of the last call made. It
     * is the batching path for the group and member calls below, whose api methods each take a
     * single id.
     */
    private suspend fun <T> each(
        codes: List<String>,
        call: suspend (String) -> Resource<T>
    ): Resource<T> {
        // With an empty list no request is sent, and this empty Resource is what the caller gets.
        var result: Resource<T> = Resource.empty()
        for (code in codes) {
            result = call(code)
            // Stops at the first result that is not SUCCESS, EMPTY included. With codes a, b and c
            // where b fails, b's ERROR is returned, c is never sent, and the request for a has
            // already gone out with SUCCESS.
            if (result.status != Status.SUCCESS) break
        }
        return result
    }

    /**
     * Adds each person code to the same group id with its own AddPersonGroupArgs request. A
     * failure part way leaves the earlier codes already sent.
     */
    suspend fun addPersonGroup(token: String?, userCode: String?, groupId: String, personCodes: ArrayList<String>) =
        each(personCodes) {
            request(AddPersonGroupResponseModel::class.java) {
                api.addPersonGroup(token ?: "", userCode ?: "", groupId, AddPersonGroupArgs(it))
            }
        }

    /**
     * Rates by a person code. userArzyabiRate below is the same request keyed by the user's own
     * code, with a null code sent as empty text.
     */
    suspend fun arzyabiRate(token: String?, personCode: String, arzyabiId: String, status: Int) =
        request(ArzyabiRateResponseModel::class.java) {
            api.arzyabiRate(token ?: "", personCode, arzyabiId, ArzyabiRateArgs(status))
        }

    suspend fun userArzyabiRate(token: String?, userCode: String?, arzyabiId: String, status: Int) =
        request(ArzyabiRateResponseModel::class.java) {
            api.userArzyabiRate(token ?: "", userCode ?: "", arzyabiId, ArzyabiRateArgs(status))
        }

    /**
     * Every filter left null is sent as empty text, except personCode, which reaches the api as
     * given, null included. page has no default.
     */
    suspend fun bisimchiSearch(
        token: String?, skillId: String?, provinceId: String?, cityId: String?, groupId: String?,
        isFavorite: String?, searchText: String?, sexId: String?, geoPoint: String?,
        distance: String?, personCode: String?, page: String
    ) = request(BisimchiSearchResponseModel::class.java) {
        // The api takes page before personCode, the reverse of this method's parameter order.
        api.bisimchiSearch(
            token ?: "", skillId ?: "", provinceId ?: "", cityId ?: "", groupId ?: "",
            isFavorite ?: "", searchText ?: "", sexId ?: "", geoPoint ?: "", distance ?: "",
            page, personCode
        )
    }

    /**
     * The person code and connection type are wrapped in CallHistoryArgs. The user code goes
     * alongside the token.
     */
    suspend fun callHistory(token: String?, userCode: String?, personCode: String, connectionType: String) =
        request(CallHistoryResponseModel::class.java) {
            api.callHistory(token ?: "", userCode ?: "", CallHistoryArgs(personCode, connectionType))
        }

    /**
     * Needs only a package name and sends no token.
     */
    suspend fun changeLog2(packageName: String) =
        request(ChangeLogResponseModel::class.java) { api.changeLog2(packageName) }

    /**
     * Sent without a token. The device's unique id, the package name and the current version
     * travel together in CheckLoginArgs.
     */
    suspend fun checkLogin(userCode: String?, uniqueId: String, packageName: String, currentVersion: String) =
        request(CheckLoginResponseModel::class.java) {
            api.checkLogin(userCode ?: "", CheckLoginArgs(uniqueId, packageName, currentVersion))
        }

    /**
     * The package id is taken from BuildConfig, so only the version comes from the caller, and no
     * token is sent.
     */
    suspend fun checkUpdate(currentVersion: String) = request(CheckUpdateResponseModel::class.java) {
        api.checkUpdate(BuildConfig.APPLICATION_ID, currentVersion)
    }

    suspend fun clubHelp(token: String?) =
        request(ClubHelpResponseModel::class.java) { api.clubHelp(token ?: "") }

    suspend fun clubState(token: String?) =
        request(ClubStateResponseModel::class.java) { api.clubState(token ?: "") }

    /**
     * No token is sent, only the groupData text the caller gives.
     */
    suspend fun dataValues(groupData: String) =
        request(DataValuesResponseModel::class.java) { api.dataValues(groupData) }

    /**
     * editPerson targets a person code and editUser the user's own code. Both take the same
     * EditPersonArgs and read the reply as EditPersonResponseModel.
     */
    suspend fun editPerson(token: String?, personCode: String, args: EditPersonArgs) =
        request(EditPersonResponseModel::class.java) { api.editPerson(token ?: "", personCode, args) }

    suspend fun editUser(token: String?, userCode: String?, args: EditPersonArgs) =
        request(EditPersonResponseModel::class.java) { api.editUser(token ?: "", userCode ?: "", args) }

    suspend fun getManagementData(groupData: String) =
        request(ManagementDC::class.java) { api.getManagementData(groupData) }

    /**
     * page and level1Id may be null and are handed to the api unchanged, with no default put in
     * their place.
     */
    suspend fun getCollectionListData(type: String, clientName: String, page: Int?, level1Id: Int?) =
        request(CollectionListDC::class.java) { api.getCollectionListData(type, clientName, page, level1Id) }

    /**
     * Removes each id with its own request, passing the id to the api directly, while
     * favoriteGroupMembers below wraps each id in FavoriteGroupMembersArgs. Both stop at the first
     * result that is not SUCCESS.
     */
    suspend fun deleteFavoriteGroupMembers(accessToken: String?, userInfo: String?, ids: ArrayList<String>) =
        each(ids) {
            request(DeleteFavoriteGroupMembersResponseModel::class.java) {
                api.deleteFavoriteGroupMembers(accessToken ?: "", userInfo ?: "", it)
            }
        }

    suspend fun favoriteGroupMembers(accessToken: String?, userInfo: String?, ids: ArrayList<String>) =
        each(ids) {
            request(FavoriteGroupMembersResponseModel::class.java) {
                api.favoriteGroupMembers(accessToken ?: "", userInfo ?: "", FavoriteGroupMembersArgs(it))
            }
        }

    /**
     * Every member is removed from the same group id, one request each, in list order.
     */
    suspend fun deleteGroupMembers(accessToken: String?, userInfo: String?, id: String, members: ArrayList<String>) =
        each(members) {
            request(DeleteGroupMembersResponseModel::class.java) {
                api.deleteGroupMembers(accessToken ?: "", userInfo ?: "", id, it)
            }
        }

    suspend fun deleteGroup(token: String?, userCode: String?, groupId: String) =
        request(DeleteGroupResponseModel::class.java) {
            api.deleteGroup(token ?: "", userCode ?: "", groupId)
        }

    suspend fun editGroup(token: String?, userCode: String?, groupId: String, groupName: String) =
        request(EditGroupResponseModel::class.java) {
            api.editGroup(token ?: "", userCode ?: "", groupId, EditGroupArgs(groupName))
        }

    /**
     * pelak is passed on in ShareGroupArgs exactly as the caller gives it.
     */
    suspend fun shareGroup(token: String?, userCode: String?, groupId: String, pelak: String) =
        request(ShareGroupResponseModel::class.java) {
            api.shareGroup(token ?: "", userCode ?: "", groupId, ShareGroupArgs(pelak))
        }

    suspend fun getCatAndSkills(token: String?, clientName: String) =
        request(CatSkillsModel::class.java) { api.getCatAndSkills(token ?: "", clientName) }

    /**
     * The three trailing arguments are fixed literals here, so callers supply only the token.
     */
    suspend fun getTop100ScoreList(token: String?) = request(Top100ScoreModel::class.java) {
        api.getTop100ScoreList(token ?: "", "1", "100", "score")
    }

    /**
     * Sent without a token: the user code, or empty text, plus the device's unique id in
     * LogoutAppArgs.
     */
    suspend fun logoutApp(userCode: String?, uniqueId: String) =
        request(LogoutAppResponseModel::class.java) { api.logoutApp(userCode ?: "", LogoutAppArgs(uniqueId)) }

    /**
     * All six values are required text or number strings, and no token is involved.
     */
    suspend fun locations(
        clientName: String, inputType: String, inputValue: String, outputType: String,
        searchText: String, page: String
    ) = request(LocationsResponseModel::class.java) {
        api.locations(clientName, inputType, inputValue, outputType, searchText, page)
    }

    /**
     * The package id from BuildConfig is sent with the token, so callers give only the token.
     */
    suspend fun offlineData(accessToken: String?) = request(OfflineDataResponseModel::class.java) {
        api.offlineData(accessToken ?: "", BuildConfig.APPLICATION_ID)
    }

    /**
     * Both profile calls send a fixed "0" as the last argument. personProfile is keyed by another
     * person's code and userProfile below by the user's own. Both read PersonProfileResponseModel.
     */
    suspend fun personProfile(token: String?, personCode: String) =
        request(PersonProfileResponseModel::class.java) {
            api.personProfile(token ?: "", personCode, "0")
        }

    suspend fun userProfile(token: String?, userCode: String?) =
        request(PersonProfileResponseModel::class.java) {
            api.userProfile(token ?: "", userCode ?: "", "0")
        }

    suspend fun pinGroup(token: String?, userCode: String?, groupId: String, pin: String) =
        request(PinGroupResponseModel::class.java) {
            api.pinGroup(token ?: "", userCode ?: "", groupId, pin)
        }

    suspend fun postCollectionData(token: String?, args: PostCollectionDC) =
        request(ResponsePostCollectionDC::class.java) { api.postCollectionData(token ?: "", args) }

    /**
     * Two overloads picked by argument type. With RegisterPersonArgs the reply is read as a plain
     * String; with PostRegisterDC it is read as ResponsePostCollectionDC.
     */
    suspend fun postRegisterData(data: RegisterPersonArgs) =
        request(String::class.java) { api.postRegisterData(data) }

    suspend fun postRegisterData(data: PostRegisterDC) =
        request(ResponsePostCollectionDC::class.java) { api.postRegisterData(data) }

    suspend fun ppsLike(token: String?, personCode: String, ppsId: String, value: String) =
        request(PpsLikeResponseModel::class.java) {
            api.ppsLike(token ?: "", personCode, ppsId, PpsLikeArgs(value))
        }

    /**
     * registerPerson sends a whole RegisterPersonArgs, while registerRequest below sends only a
     * person code. Both read RegisterPersonResponseModel.
     */
    suspend fun registerPerson(token: String?, data: RegisterPersonArgs) =
        request(RegisterPersonResponseModel::class.java) { api.registerPerson(token ?: "", data) }

    suspend fun registerRequest(token: String?, personCode: String) =
        request(RegisterPersonResponseModel::class.java) { api.registerRequest(token ?: "", personCode) }

    /**
     * No token is sent. The mobile number goes apart from the confirm code, client id, scope and
     * client name, which are wrapped in RegisterUserArgs.
     */
    suspend fun registerUser(mobile: String, confirmCode: String, clientId: String, scope: String, clientName: String) =
        request(RegisterResponseDC::class.java) {
            api.registerUser(mobile, RegisterUserArgs(confirmCode, clientId, scope, clientName))
        }

    /**
     * Reads the relation kinds between two entity ids, without a token.
     */
    suspend fun relationKinds(firstEntityId: String, secondEntityId: String) =
        request(RelationKindsResponseModel::class.java) { api.relationKinds(firstEntityId, secondEntityId) }

    /**
     * Like the arzyabi rate pair above, this has a person-code form and a user-code form, but
     * status here is text rather than Int.
     */
    suspend fun relationRate(token: String?, personCode: String, relationId: String, status: String) =
        request(RelationRateResponseModel::class.java) {
            api.relationRate(token ?: "", personCode, relationId, RelationRateArgs(status))
        }

    suspend fun userRelationRate(token: String?, userCode: String?, relationId: String, status: String) =
        request(RelationRateResponseModel::class.java) {
            api.userRelationRate(token ?: "", userCode ?: "", relationId, RelationRateArgs(status))
        }

    suspend fun requestAvatar(token: String?, personCode: String) =
        request(RequestAvatarResponseModel::class.java) { api.requestAvatar(token ?: "", personCode) }

    /**
     * The third field of RequestRegisterAppPpsArgs is null on every call from here. The person and
     * user variants below pass the caller's commentId instead.
     */
    suspend fun requestRegisterAppPps(token: String?, type: String, message: String) =
        request(RequestRegisterAppPpsResponseModel::class.java) {
            api.requestRegisterAppPps(token ?: "", RequestRegisterAppPpsArgs(type, message, null))
        }

    suspend fun requestRegisterPersonPps(accToken: String?, personCode: String, type: String, title: String, commentId: Int?) =
        request(RequestRegisterPersonPpsResponseModel::class.java) {
            api.requestRegisterPersonPps(accToken ?: "", personCode, RequestRegisterPersonPpsArgs(type, title, commentId))
        }

    /**
     * No token is sent. The package id comes from BuildConfig and only the version from the
     * caller.
     */
    suspend fun requestRegisterUser(mobile: String, currentVersion: String) =
        request(RequestRegisterUserResponseModel::class.java) {
            api.requestRegisterUser(mobile, RequestRegisterUserArgs(BuildConfig.APPLICATION_ID, currentVersion))
        }

    suspend fun requestRegisterUserPps(token: String?, userCode: String?, type: String, message: String, commentId: Int?) =
        request(RequestRegisterUserPpsResponseModel::class.java) {
            api.requestRegisterUserPps(token ?: "", userCode ?: "", RequestRegisterUserPpsArgs(type, message, commentId))
        }

    /**
     * page is text. SkillRepository passes its page counter through toString.
     */
    suspend fun skills(token: String?, searchText: String, page: String) =
        request(SkillsResponseModel::class.java) { api.skills(token ?: "", searchText, page) }

    /**
     * Read by RoleManager.initialize. A null token or user code goes out as empty text.
     */
    suspend fun userRoles(token: String?, userCode: String?) =
        request(UserRolesResponseModel::class.java) { api.userRoles(token ?: "", userCode ?: "") }

    /**
     * slideId may be null and is passed on unchanged.
     */
    suspend fun slides(clientName: String, slideType: String, slideId: Int?) =
        request(SlidesResponseModel::class.java) { api.slides(clientName, slideType, slideId) }

    suspend fun getHomeNewCategoryData(token: String?, clientName: String) =
        request(HomeNewCategoryDataClass::class.java) { api.getHomeNewCategoryData(token ?: "", clientName) }

    /**
     * Only name, province, city, category and page come from the caller. The api's other text
     * arguments are sent empty and its one number as 0.
     */
    suspend fun collections(
        token: String?, clientName: String, name: String, provinceId: String, cityId: String,
        categoryId: String, page: String
    ) = request(CollectionsResponseModel::class.java) {
        api.collections(
            token ?: "", clientName, "", name, "", "", "", "", "", "", "", "", "",
            provinceId, cityId, categoryId, 0, page
        )
    }

    suspend fun collectionsCategories(token: String?, clientName: String, searchText: String) =
        request(CollectionCategoryResponseModel::class.java) { api.collectionsCategories(token ?: "", clientName, searchText) }

    suspend fun getFilterCategory(token: String?) =
        request(FilterCategoryDC::class.java) { api.getFilterCategory(token ?: "") }

    /**
     * The person code and the role are wrapped in RequestRegisterRolesArgs. The user code goes
     * alongside the token.
     */
    suspend fun requestRegisterRoles(token: String?, userCode: String?, personCode: String, userRole: String) =
        request(RequestRegisterRolesResponseModel::class.java) {
            api.requestRegisterRoles(token ?: "", userCode ?: "", RequestRegisterRolesArgs(personCode, userRole))
        }

    /**
     * UserGroupRepository calls this with the stored user code and its group type.
     */
    suspend fun userGroups(token: String?, userCode: String?, type: String) =
        request(UserGroupsResponseModel::class.java) { api.userGroups(token ?: "", userCode ?: "", type) }

    /**
     * The new group's name is wrapped in CreateGroupArgs, just as editGroup above wraps its new
     * name in EditGroupArgs.
     */
    suspend fun createGroup(token: String?, userCode: String?, groupName: String) =
        request(CreateGroupResponseModel::class.java) {
            api.createGroup(token ?: "", userCode ?: "", CreateGroupArgs(groupName))
        }
    // Profiles: skills, collections and comments of a person or of the user, reports, introduced people.
    suspend fun arzyabiScore(token: String?, personCode: String) =
        request(ArzyabiScoreResponseModel::class.java) { api.arzyabiScore(token ?: "", personCode) }

    /**
     * Unlike most user calls here, userCode is non-null. So this call and the user forms of
     * related collections and pps send it as given, with no empty-text fallback.
     */
    suspend fun userArzyabiScore(token: String?, userCode: String) =
        request(ArzyabiScoreResponseModel::class.java) { api.userArzyabiScore(token ?: "", userCode) }

    suspend fun relatedCollections(token: String?, personCode: String) =
        request(RelatedCollectionsResponseModel::class.java) { api.relatedCollections(token ?: "", personCode) }

    suspend fun userRelatedCollections(token: String?, userCode: String) =
        request(RelatedCollectionsResponseModel::class.java) { api.userRelatedCollections(token ?: "", userCode) }

    suspend fun relatedPps(token: String?, personCode: String) =
        request(RelatedPpsResponseModel::class.java) { api.relatedPps(token ?: "", personCode) }

    suspend fun userRelatedPps(token: String?, userCode: String) =
        request(RelatedPpsResponseModel::class.java) { api.userRelatedPps(token ?: "", userCode) }

    /**
     * The report content comes prebuilt in args, with personCode and ppsId passed separately.
     */
    suspend fun requestPpsReport(token: String?, personCode: String, ppsId: String, args: RequestPpsReportArgs) =
        request(RequestPpsReportResponseModel::class.java) { api.requestPpsReport(token ?: "", personCode, ppsId, args) }

    suspend fun informationErrorReport(token: String?, personCode: String, args: InformationErrorReportArgs) =
        request(InformationErrorReportResponseModel::class.java) { api.informationErrorReport(token ?: "", personCode, args) }

    /**
     * page is text, and only the token goes with it.
     */
    suspend fun scoreDetail(token: String?, page: String) =
        request(ScoreDetailResponseModel::class.java) { api.scoreDetail(token ?: "", page) }

    /**
     * giftId is an Int wrapped in RequestBuyGiftArgs. A null token or user code becomes empty
     * text.
     */
    suspend fun requestBuyGift(token: String?, userCode: String?, giftId: Int) =
        request(RequestBuyGiftResponseModel::class.java) { api.requestBuyGift(token ?: "", userCode ?: "", RequestBuyGiftArgs(giftId)) }

    /**
     * Used by UserGiftListRepository. Only the token is sent, with no user code.
     */
    suspend fun userGiftList(token: String?) =
        request(GiftListResponseModel::class.java) { api.userGiftList(token ?: "") }

    /**
     * Unlike the profile list calls above, userCode is nullable here and falls back to empty text.
     */
    suspend fun personsIntroduced(token: String?, userCode: String?) =
        request(PersonsIntroducedResponseModel::class.java) { api.personsIntroduced(token ?: "", userCode ?: "") }
}
