/*
 * A single GET of the user's disk token, as a plain Call.
 */
package cloud.belrafen.auth;

import com.elnoren.mobile.clouddisk.bean.UserToken;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The disk token service.
 */
public interface TokenApi {

    @GET("api/token")
    Call<UserToken> getToken();
}
