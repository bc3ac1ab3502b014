/*
 * Sends HTTP requests through one shared, pooled Apache HttpClient and returns each response body
 * as a string. The get/post/put/delete helpers prefix the route with the server_url resource and
 * optionally attach a JSON body. All of them go through execute, which adds the bearer token,
 * reads the whole body, turns status codes of 400 and above into a NetworkException carrying the
 * server's "message" field, and returns the connection to the pool. I/O and JSON parsing failures
 * also surface as NetworkException.
 */
package br.com.draririx.helper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import br.com.draririx.R;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.view.helper.EntityHelper;

/*
* Acesso ao servidor do OnPlaces (endereço em settings.xml) e às consultas do Instagram e do Foursquare.
* As rotas são relativas ao endereço do servidor; auth envia o token do usuário logado.
* */
public class Network {

    /**
     * Created once in the static block and shared by all calls, so every request draws on the same
     * connection pool.
     */
    private static final HttpClient client;

    static {
        // The registry registers only a plain-socket factory, under the http scheme.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        // Uma conexão guardada que o servidor já fechou é trocada antes de enviar (um POST não é repetido).
        connections.setValidateAfterInactivity(1);
        client = HttpClients.custom().setConnectionManager(connections).build();
    }

    public static String get(String route, boolean auth) throws NetworkException {
        return execute(new HttpGet(url(route)), auth);
    }

    public static String post(String route, String json, boolean auth) throws NetworkException {
        return execute(withBody(new HttpPost(url(route)), json), auth);
    }

    /**
     * Bodiless overloads pass null, which withBody treats as no entity at all rather than an empty
     * JSON body.
     */
    public static String post(String route, boolean auth) throws NetworkException {
        return post(route, null, auth);
    }

    public static String put(String route, String json, boolean auth) throws NetworkException {
        return execute(withBody(new HttpPut(url(route)), json), auth);
    }

    public static String put(String route, boolean auth) throws NetworkException {
        return put(route, null, auth);
    }

    public static String delete(String route, boolean auth) throws NetworkException {
        return execute(new HttpDelete(url(route)), auth);
    }

    /*
    * Envia uma imagem (multipart) e devolve o JSON com o endereço dela.
    * */
    public static String postImage(String route, File file) throws NetworkException {
        HttpPost post = new HttpPost(url(route));
        // The part is named "file" and always labelled image/jpeg; the file's own name is sent as
        // the part's filename, and the upload always asks for the user token.
        post.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", file, ContentType.create("image/jpeg"), file.getName()).build());
        return execute(post, true);
    }

    public static String getInstagramId(String foursquareId) throws NetworkException {
        // The string resource is a format pattern that the id fills; the result is a full URL, so
        // it skips url() and is sent without an auth header.
        return getWithoutDefault(String.format(Configuration.appContext.getString(R.string.instagram_location_url), foursquareId), false);
    }

    public static String getInstagramPhotos(String instagramId) throws NetworkException {
        return getWithoutDefault(String.format(Configuration.appContext.getString(R.string.instagram_media_url), instagramId), false);
    }

    public static String getFoursquare(String foursquareId) throws NetworkException {
        return getWithoutDefault(String.format(Configuration.appContext.getString(R.string.foursquare_venue_url), foursquareId), false);
    }

    /*
    * GET de um endereço completo, fora do servidor do OnPlaces.
    * */
    public static String getWithoutDefault(String url, boolean auth) throws NetworkException {
        return execute(new HttpGet(url), auth);
    }

    private static String url(String route) {
        // Plain concatenation with no separator inserted, so a route such as "user/pushToken" is
        // appended exactly as given.
        return Configuration.appContext.getString(R.string.server_url) + route;
    }

    private static HttpRequestBase withBody(HttpEntityEnclosingRequestBase request, String json) {
        if (json != null) {
            request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        }
        return request;
    }

    private static String execute(HttpRequestBase request, boolean auth) throws NetworkException {
        // With no logged-in user the token is null and the header is skipped, so an auth request
        // then goes out without it.
        if (auth && Configuration.appOnPlaces.getToken() != null) {
            request.setHeader("Authorization", "Bearer " + Configuration.appOnPlaces.getToken());
        }
        try {
            HttpResponse response = client.execute(request);
            // The body is read completely before the status check so that error responses can
            // supply their own message.
            String body = EntityHelper.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() >= 400) {
                // If the error body is not a JSON object, the JSONException is caught below and a
                // generic message is used; a JSON body without "message" also falls back to the
                // generic text.
                throw new NetworkException(new JSONObject(body).optString("message", "Erro ao acessar o servidor."));
            }
            return body;
        } catch (IOException e) {
            throw new NetworkException("Não foi possível acessar o servidor.");
        } catch (org.json.JSONException e) {
            throw new NetworkException("Erro ao acessar o servidor.");
        } finally {
            // Runs on success and on every error path, handing the connection back to the shared
            // pool so later requests can reuse it.
            request.releaseConnection();
        }
    }

}
