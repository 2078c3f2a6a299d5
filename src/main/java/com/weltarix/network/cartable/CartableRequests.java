/*
 * Declares the cartable server endpoints as a Retrofit interface. They cover paged letter lists,
 * letter details and contents, sending, searching, the external phone book, personal groups and
 * the attachment permission. RequestManager.getCartableRequestsInstance builds it in AuthHeader
 * mode, so calls made through that instance carry the bearer token and version headers. Each
 * method returns an unstarted Call, and the Gson converter turns the JSON body into the named
 * model.
 */
package com.weltarix.network.cartable;

import com.weltarix.Phonebook.OutCorporation;
import com.weltarix.Phonebook.OutPersonModel;
import com.weltarix.Phonebook.PhoneBook;
import com.weltarix.network.general.RequestResult;
import com.squareup.okhttp.ResponseBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Query;

public interface CartableRequests {
    
    //cartable
    @GET("/api/cartable/GetReceivedLetters/{pageNumber}/{isViewed}")
    Call<List<ReceivedLetter>> getReceivedLetters(@Path("pageNumber") int pageNumber,
                                                  @Path("isViewed") int isViewed);
    
    /**
     * The page number replaces the {pageNumber} segment, so page 2 requests
     * GetReceivedAlarmLetters/2.
     */
    @GET("/api/cartable/GetReceivedAlarmLetters/{pageNumber}")
    Call<List<ReceivedLetter>> getReceivedAlarmLetters(@Path("pageNumber") int pageNumber);
    
    @GET("/api/cartable/GetWorkFlowLetters/{pageNumber}")
    Call<List<ReceivedLetter>> getWorkFlowLetters(@Path("pageNumber") int pageNumber);
    
    @GET("/api/cartable/GetStarredMessages/{pageNumber}")
    Call<List<ReceivedLetter>> getStarredMessages(@Path("pageNumber") int pageNumber);
    
    @GET("/api/cartable/GetDraftLetters/{pageNumber}")
    Call<List<DraftLetter>> getDraftLetters(@Path("pageNumber") int pageNumber);
    
    @GET("/api/cartable/GetSentLetters/{pageNumber}")
    Call<List<SentLetter>> getSentLetters(@Path("pageNumber") int pageNumber);
    
    @GET("/api/cartable/GetOutDoorLetters/{pageNumber}")
    Call<List<OutDoorLetter>> getOutDoorLetters(@Path("pageNumber") int pageNumber);
    
    /**
     * For example, 42 requests GetLetterInfo/42.
     */
    @GET("/api/cartable/GetLetterInfo/{letterReceiverId}")
    Call<LetterInfo> getLetterInfo(@Path("letterReceiverId") int letterReceiverId);
    
    @GET("/api/cartable/GetLetterContents/{letterReceiverId}")
    Call<LetterHtmlContent> getLetterHtmlContents(@Path("letterReceiverId") int letterReceiverId);
    
    @GET("api/cartable/GetOutdoorLetterContents/{letterId}")
    Call<LetterHtmlContent> getOutdoorLetterContents(@Path("letterId") int letterId);
    
    /**
     * A GET whose response body is read only as a generic Object.
     */
    @GET("/api/cartable/SetLetterIsRead/{letterReceiverId}")
    Call<Object> setLetterIsRead(@Path("letterReceiverId") int letterReceiverId);
    
    @GET("/api/cartable/GetSendLetterInfo")
    Call<SendLetterInfo> getSendLetterInfo();
    
    @GET("api/cartable/GetLetterSettings")
    Call<LetterSettings> getLetterSettings();
    
    /**
     * The search text goes into the URL path, not the query string.
     */
    @GET("/api/cartable/GetLetterReceivers/{query}")
    Call<List<LetterContact>> getLetterReceivers(@Path("query") String query);
    
    /**
     * The Gson converter serializes the model to JSON as the request body.
     */
    @POST("/api/cartable/DoSendLetter")
    Call<SendLetterResults> doSendLetter(@Body SendLetterModel sendLetterModel);
    
    /**
     * ResponseBody skips conversion and gives the raw attachment bytes.
     */
    @GET("api/cartable/GetLetterAttach/{attachmentId}")
    Call<ResponseBody> getLetterAttach(@Path("attachmentId") int attachmentId);
    
    /**
     * Mode, search text and count all go into the path, so searchLetters(1, "abc", 20) requests
     * SearchLetters/1/abc/20.
     */
    @GET("api/cartable/SearchLetters/{mode}/{query}/{count}")
    Call<List<ReceivedLetter>> searchLetters(@Path("mode") int mode,
                                             @Path("query") String query,
                                             @Path("count") int count);
    
    @GET("api/cartable/SearchSentLetters/{query}/{count}")
    Call<List<SentLetter>> searchSentLetters(@Path("query") String query,
                                             @Path("count") int count);
    
    @GET("api/cartable/GetLetterForwardInfo")
    Call<LetterForwardInfo> getLetterForwardInfo(@Query("receiverID") int receiverId);
    
    @GET("api/cartable/GetLetterReplyInfo")
    Call<LetterReplyInfo> getLetterReplyInfo(@Query("receiverID") int receiverId);
    
    @GET("api/cartable/GetUnreadLettersCount")
    Call<RequestResult> getUnreadLettersCount();
    
    @GET("api/cartable/SearchOutdoorLetters/{query}/{count}")
    Call<List<OutDoorLetter>> searchOutdoorLetters(@Path("query") String query,
                                                   @Path("count") int count);
    
    @GET("api/cartable/GetOutDoorLetterInfo/{letterId}")
    Call<OutDoorLetterInfo> getOutDoorLetterInfo(@Path("letterId") int outDoorLetterId);
    
    
    //phone Book
    @GET("api/cartable/GetOutPerson")
    Call<List<PhoneBook>> getOutPerson(@Query("pageNumber") int pageNumber,
                                       @Query("query") String query);
    
    @POST("api/cartable/InsertOutPerson")
    Call<Object> insertOutPerson(@Body OutPersonModel outPersonModel);    // send the model to it
    
    /**
     * Sends the id as a query parameter with no request body.
     */
    @POST("api/cartable/DeleteOutPerson")
    Call<Object> deleteOutPerson(@Query("id") int id);
    
    @GET("api/cartable/GetPersonelInfo")
    Call<PersonelInfo> getPersonelInfo();
    
    @GET("api/cartable/GetOutCorporations")
    Call<List<OutCorporation>> getOutCorporations();
    
    /**
     * Uses PATCH, with the whole model as the JSON body.
     */
    @PATCH("api/cartable/EditOutPerson")
    Call<Object> editOutPerson(@Body OutPersonModel outPersonModel);
    
    
    //personal Group Request
    @GET("api/cartable/GetGroupsByPersonelCode")
    Call<List<PersonalGroupModel>> getGroupsByPersonelCode();
    
    /**
     * The groupId usually comes from a PersonalGroupModel returned by getGroupsByPersonelCode.
     */
    @GET("api/cartable/GetContactsByGroupId/{groupId}")
    Call<List<LetterContact>> getContactsByGroupId(@Path("groupId") int groupId);
    
    //Permission
    @GET("api/cartable/HasAttachAccess")
    Call<HasAccessResult> hasAttachAccess();
}
