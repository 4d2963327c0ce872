/*
 * Declares the HTTP endpoints of the app's backend as a Retrofit service interface.
 * RetrofitClient.getRetrofitAPI builds the implementation; it resolves each relative path against
 * ClassGlobal.Base_Url, parses replies with a lenient Gson and posts enqueue callbacks to the main
 * thread. Each method only builds a Call, and nothing is sent until the caller runs execute or
 * enqueue. A Call can run once, so clone it to retry. Most endpoints are form-encoded POSTs whose
 * map entries become form fields, while uploads use multipart bodies. Replies are mostly wrapped
 * in BaseRetroResponse, and the exceptions are noted at their methods.
 */
package com.ralvero.gorurabiotech.utils;

import com.ralvero.gorurabiotech.model.Bank;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.CatalogProduct;
import com.ralvero.gorurabiotech.model.Category;
import com.ralvero.gorurabiotech.model.CollectionList;
import com.ralvero.gorurabiotech.model.CollectionWiseTargetAchievement;
import com.ralvero.gorurabiotech.model.CropSchedule;
import com.ralvero.gorurabiotech.model.DealerName;
import com.ralvero.gorurabiotech.model.DealerwiseOutstanding;
import com.ralvero.gorurabiotech.model.DispatchList;
import com.ralvero.gorurabiotech.model.Employee;
import com.ralvero.gorurabiotech.model.Expense;
import com.ralvero.gorurabiotech.model.ExpenseParameters;
import com.ralvero.gorurabiotech.model.Expenses;
import com.ralvero.gorurabiotech.model.FarmerDetails;
import com.ralvero.gorurabiotech.model.GlobalRetroResponse;
import com.ralvero.gorurabiotech.model.ImageCategoryWise;
import com.ralvero.gorurabiotech.model.Leave;
import com.ralvero.gorurabiotech.model.LocationRout;
import com.ralvero.gorurabiotech.model.ModelDailyTrans;
import com.ralvero.gorurabiotech.model.ModelPurchaseQty;
import com.ralvero.gorurabiotech.model.ModelSpinnerDistrict;
import com.ralvero.gorurabiotech.model.ModelSpinnerState;
import com.ralvero.gorurabiotech.model.ModelUser;
import com.ralvero.gorurabiotech.model.OrderList;
import com.ralvero.gorurabiotech.model.OutletDetails;
import com.ralvero.gorurabiotech.model.Product;
import com.ralvero.gorurabiotech.model.ProductCategory;
import com.ralvero.gorurabiotech.model.ProductLanguage;
import com.ralvero.gorurabiotech.model.ProductMaster;
import com.ralvero.gorurabiotech.model.ProductSpeciality;
import com.ralvero.gorurabiotech.model.Schemes;
import com.ralvero.gorurabiotech.model.TargetAchievement;
import com.ralvero.gorurabiotech.model.Testimonial;
import com.ralvero.gorurabiotech.model.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface RetrofitAPI {

    /**
     * Each map key is sent as a form field name with its value URL-encoded. A null map, or a null
     * key or value inside it, stops Retrofit from building the request, so the call fails before
     * anything is sent.
     */
    @FormUrlEncoded
    @POST("getProductStock")
    Call<BaseRetroResponse<ArrayList<Product>>> getProductStock(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductDetailsByProductId")
    Call<BaseRetroResponse<ArrayList<ProductLanguage>>> getProductDetailsByProductId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getSchemes")
    Call<BaseRetroResponse<ArrayList<Schemes>>> getSchemes(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getDealerwiseOutstanding")
    Call<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> getDealerwiseOutstanding(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getCollectionList")
    Call<BaseRetroResponse<ArrayList<CollectionList>>> getCollectionList(@FieldMap Map<String, String> params);

    /**
     * Declared with the raw BaseRetroResponse type, so Gson is given no payload type and callers
     * can rely only on the wrapper's own fields. addLeave, submitEnquiry and the other raw-typed
     * calls below behave the same way.
     */
    @FormUrlEncoded
    @POST("addLocation")
    Call<BaseRetroResponse> addLocation(@FieldMap Map<String, String> params);

    //@Multipart => for uploading image file
    //@PartMap Map<String,RequestBody> => the form field values
    //@Part MultipartBody.Part file => the image file
    @Multipart
    @POST("add_in_out_details")
    Call<BaseRetroResponse<String>> addInoutDetails(@PartMap Map<String, RequestBody> parts,
                                                    @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("getProductDetailRates")
    Call<BaseRetroResponse<ArrayList<ProductMaster>>> getProductDetailRates(@FieldMap Map<String, String> params);

    /**
     * The payload is typed as a plain String next to the wrapper fields rather than a model
     * object; addStock and add_expense_details do the same.
     */
    @FormUrlEncoded
    @POST("placeOrder")
    Call<BaseRetroResponse<String>> placeOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getOrderList")
    Call<BaseRetroResponse<ArrayList<OrderList>>> getOrderList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductSpecialityImages")
    Call<BaseRetroResponse<ArrayList<ProductSpeciality>>> getProductSpecialityImages(@FieldMap Map<String, String> params);

    /**
     * Has no parameters and no encoding annotation, so Retrofit sends this POST with an empty
     * request body. getBankDetails and getEmployeeList below do the same.
     */
    @POST("getFarmerTestimonial")
    Call<BaseRetroResponse<ArrayList<Testimonial>>> getFarmerTestimonial();

    /**
     * Posts to getProducts, not getProductsForOrder, and expects a list of ProductCategory.
     */
    @FormUrlEncoded
    @POST("getProducts")
    Call<BaseRetroResponse<ArrayList<ProductCategory>>> getProductsForOrder(@FieldMap Map<String, String> params);

    @POST("getBankDetails")
    Call<BaseRetroResponse<ArrayList<Bank>>> getBankDetails();

    @POST("getEmployeeList")
    Call<BaseRetroResponse<ArrayList<Employee>>> getEmployeeList();

    /**
     * Posts to getEmployeeAchievementProductWise. Unlike most lookups here, it expects a single
     * TargetAchievement object as the payload, not a list.
     */
    @FormUrlEncoded
    @POST("getEmployeeAchievementProductWise")
    Call<BaseRetroResponse<TargetAchievement>> getEmployeeAchievement(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addStock")
    Call<BaseRetroResponse<String>> addStock(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getDispatchPurchaseQty")
    Call<BaseRetroResponse<ArrayList<ModelPurchaseQty>>> getDispatchPurchaseQty(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getDispatchDetails")
    Call<BaseRetroResponse<ArrayList<DispatchList>>> getDispatchDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductsForStock")
    Call<BaseRetroResponse<ArrayList<Category>>> getProductsForStock(@FieldMap Map<String, String> params);

    /**
     * Each element of the file array is added as its own multipart part, in array order, next to
     * the form parts from the map. Part names come from the map keys and from how each
     * MultipartBody.Part was created.
     */
    @Multipart
    @POST("submitPaymentDetails")
    Call<BaseRetroResponse> submitPaymentDetails(@PartMap Map<String, RequestBody> parts,
                                                 @Part MultipartBody.Part[] file);

    @FormUrlEncoded
    @POST("getLeaveDetails")
    Call<BaseRetroResponse<ArrayList<Leave>>> getLeaveDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addLeave")
    Call<BaseRetroResponse> addLeave(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("submit_enquiry_details")
    Call<BaseRetroResponse> submitEnquiry(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addLeaveDetails")
    Call<BaseRetroResponse> addLeaveDetails(@FieldMap Map<String, String> params);

    /**
     * Expects a single LocationRout object. getCollectionWiseTarget, getLastTransaction and
     * getMonthlyDaLimit likewise expect one object rather than a list.
     */
    @FormUrlEncoded
    @POST("getUserWiseLocationDetails")
    Call<BaseRetroResponse<LocationRout>> getUserWiseLocationDetails(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("getCollectionWiseTarget")
    Call<BaseRetroResponse<CollectionWiseTargetAchievement>> getCollectionWiseTarget(@FieldMap Map<String, String> params);

    /**
     * Unlike the wrapped endpoints, this expects the reply root to be a bare JSON array. A wrapped
     * object here would fail Gson parsing and reach the failure callback. getDistAndTaluka below
     * works the same way.
     */
    @FormUrlEncoded
    @POST("get_state")
    Call<List<ModelSpinnerState>> getStates(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_district_taluka")
    Call<List<ModelSpinnerDistrict>> getDistAndTaluka(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getTalukaWiseOutletForOrder")
    Call<BaseRetroResponse<ArrayList<DealerName>>> getTalukaWiseOutletForOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addExistingDealerLocation")
    Call<BaseRetroResponse> addExistingDealerLocation(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("getLastTransaction")
    Call<BaseRetroResponse<ModelDailyTrans>> getLastTransaction(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getCropsSchedule")
    Call<BaseRetroResponse<ArrayList<CropSchedule>>> getCropsSchedule(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("searchDealers")
    Call<BaseRetroResponse<ArrayList<DealerName>>> searchDealers(@FieldMap Map<String, String> params);

    /**
     * The only GET here, so no body or fields are sent. It shares the CropSchedule model with
     * getCropsSchedule above.
     */
    @GET("getCrops")
    Call<BaseRetroResponse<List<CropSchedule>>> getCrops();

    @FormUrlEncoded
    @POST("getMonthlyDaLimit")
    Call<BaseRetroResponse<Expense>> getMonthlyDaLimit(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getExpenseParameters")
    Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> getExpenseParameters(@FieldMap Map<String, String> params);

    /**
     * Uses the GlobalRetroResponse wrapper rather than BaseRetroResponse, so read the result
     * through that type's fields.
     */
    @FormUrlEncoded
    @POST("getExpenses")
    Call<GlobalRetroResponse<Expenses>> getExpenses(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("add_expense_details")
    Call<BaseRetroResponse<String>> add_expense_details(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("isMobileNoRegistered")
    Call<BaseRetroResponse> isMobileNoRegistered(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("checkExpensesExist")
    Call<BaseRetroResponse<String>> checkExpensesExist(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addGpsInfo")
    Call<BaseRetroResponse> addGpsInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("diagnosePinLocation")
    Call<BaseRetroResponse> diagnosePinLocation(@FieldMap Map<String, String> params);

    /**
     * Declared as List rather than ArrayList. Gson fills either with an ArrayList, so callers
     * should code against List.
     */
    @FormUrlEncoded
    @POST("getProductsByCrop")
    Call<BaseRetroResponse<List<CatalogProduct>>> getProductsByCrop(@FieldMap Map<String, String> params);

    /**
     * Posts to getFarmerDetails; getFarmerList is only the client-side name.
     */
    @FormUrlEncoded
    @POST("getFarmerDetails")
    Call<BaseRetroResponse<List<FarmerDetails>>> getFarmerList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getVehicleType")
    Call<BaseRetroResponse<ArrayList<Vehicle>>> getVehicleType(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getNearByOutlets")
    Call<BaseRetroResponse<List<OutletDetails>>> getNearByOutlets(@FieldMap Map<String, String> params);


    /**
     * Each form value in the map must be wrapped as a RequestBody, and the single file part
     * travels alongside them. addDealer, addRemarkFarmer and addRemarkDealer below follow the same
     * shape against their own paths.
     */
    @POST("addFarmer")
    @Multipart
    Call<BaseRetroResponse<String>> addFarmer(@PartMap Map<String, RequestBody> parts,
                                              @Part MultipartBody.Part files );

    @POST("addDealer")
    @Multipart
    Call<BaseRetroResponse<String>> addDealer(@PartMap Map<String, RequestBody> parts,
                                                        @Part MultipartBody.Part file);

    @POST("addRemarkFarmer")
    @Multipart
    Call<BaseRetroResponse<String>> addRemarkFarmer(@PartMap Map<String, RequestBody> parts,
                                                    @Part MultipartBody.Part file);

    @POST("addRemarkDealer")
    @Multipart
    Call<BaseRetroResponse<String>> addRemarkDealer(@PartMap Map<String, RequestBody> parts,
                                                    @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("addShopInOut")
    Call<BaseRetroResponse> addShopInOut(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getGalleryDetails")
    Call<BaseRetroResponse<ArrayList<ImageCategoryWise>>> getGalleryDetails(@FieldMap Map<String, String> params);

    /**
     * On success the payload is a single ModelUser, not a list.
     */
    @FormUrlEncoded
    @POST("login")
    Call<BaseRetroResponse<ModelUser>> login(@FieldMap Map<String, String> params);
}
