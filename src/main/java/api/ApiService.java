package api;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The app's server calls: the params posted as JSON to a path of the client's base URL. */
public interface ApiService {

    @POST
    Call<Object> post(@Url String path, @Body HashMap<String, Object> params);
}
