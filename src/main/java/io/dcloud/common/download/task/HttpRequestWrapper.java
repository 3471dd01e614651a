/*
 * Holds the parts of one HTTP request (URL, method name, headers, query parameters and body text
 * parts) and turns them into an Apache HttpClient request on demand. buildRequest picks the
 * request class from the method name, attaches the body for POST and PUT or a query string for
 * GET, then adds the headers. The result is cached in request until abort clears it. setBody
 * relies on appendBytes to encode each body part and keep a running byte total.
 */
package io.dcloud.common.download.task;

import io.dcloud.common.download.MeasureUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestWrapper {
    public String name;
    public String label;
    public boolean cacheable;

    /**
     * Cached result of buildRequest; null before the first build and again after abort, so
     * repeated builds return this same object.
     */
    private HttpRequestBase request;

    public int retryCount;

    private String url;
    private String content;
    private HashMap<String, String> headers;
    private HashMap<String, String> params;
    private ArrayList<String> bodyParts;
    private String method;


    /**
     * Total UTF-8 byte length of all body parts, recomputed by setBody and handed to the entity as
     * its length.
     */
    private long contentLength;

    enum HttpMethod
    {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD,
        TRACE,
        OPTIONS
    }

    /**
     * Encodes each body part in list order and chains them into one stream, so the parts are sent
     * back to back with no separator; for parts "ab" and "é" the length is 2 + 2 = 4 bytes.
     */
    private void setBody(HttpEntityEnclosingRequestBase request)
    {
        // One stream list holds every part, so the entity carries all parts in order.
        Vector<InputStream> streamList = new Vector<InputStream>();
        // contentLength starts at zero on each call and sums the byte count of every part.
        contentLength = 0;
        for (String bodyTxt : bodyParts)
        {
            contentLength = appendBytes(streamList, bodyTxt, contentLength);
        }

        Enumeration<InputStream> enumAttachs = streamList.elements();
        SequenceInputStream sequenceStream = new SequenceInputStream(enumAttachs);

        request.setEntity(new InputStreamEntity(sequenceStream, contentLength));
    }

    /**
     * Turns every params entry into a name/value pair; the order follows HashMap iteration, so the
     * order in the query string is not fixed.
     */
    private List<NameValuePair> buildNameValuePairs()
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (String k : params.keySet())
        {
            String value = params.get(k);
            NameValuePair nvp = new BasicNameValuePair(k, value);
            nameValuePairs.add(nvp);
        }
        return nameValuePairs;
    }

    /**
     * Adds the UTF-8 bytes of one part to vStream and returns the running total plus that part's
     * length; available() on a fresh ByteArrayInputStream is its full byte count.
     */
    public long appendBytes(Vector<InputStream> vStream, String bodyTxt, long contentLength)
    {
        try
        {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bodyTxt.getBytes("UTF-8"));
            vStream.add(byteStream);
            return contentLength + byteStream.available();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The method name is matched case-insensitively against HttpMethod, so "post" works, but an
     * unknown name makes valueOf throw IllegalArgumentException before any request is built.
     */
    public HttpRequestBase buildRequest() throws IllegalArgumentException
    {
        if (request == null)
        {
            HttpMethod hm = HttpMethod.valueOf(method.toUpperCase());

            try
            {
                switch (hm)
                {
                    case POST:
                        request = new HttpPost(url);
                        setBody((HttpPost) request);
                        break;
                    case PUT:
                        request = new HttpPut(url);
                        setBody((HttpPut) request);
                        break;
                    case DELETE:
                        request = new HttpDelete(url);
                        break;
                    case HEAD:
                        request = new HttpHead(url);
                        break;
                    case TRACE:
                        request = new HttpTrace(url);
                        break;
                    case OPTIONS:
                        request = new HttpOptions(url);
                        break;
                    // Only GET reaches this branch; params are form-encoded into the URL, e.g. {q:
                    // "a b"} gives url + "?q=a+b", and an empty map leaves the URL unchanged.
                    default:
                        String queryString = URLEncodedUtils.format(buildNameValuePairs(), "UTF-8");
                        if (MeasureUtil.isEmpty((Object) queryString))
                        {
                            request = new HttpGet(url);
                        }
                        else
                        {
                            request = new HttpGet(url + "?" + queryString);
                        }
                }
            }
            catch (IllegalArgumentException ie)
            {
                throw ie;
            }

            // Headers are added only when the request is first built; a cached request is returned
            // without applying them again.
            applyHeaders(request);
        }

        return request;
    }


    public void applyHeaders(HttpRequestBase request)
    {
        for (String k : headers.keySet())
        {
            request.addHeader(k, headers.get(k));
        }
    }

    /**
     * Returns false instead of failing when no header map exists.
     */
    public boolean hasHeader(String k)
    {
        return (headers != null && headers.containsKey(k));
    }

    /**
     * Aborts the in-flight request and drops the cache, so the next buildRequest creates a fresh
     * request from the current fields.
     */
    public void abort()
    {
        request.abort();
        request = null;
    }

    /**
     * The new URL takes effect only on the next build, since a cached request keeps its old
     * target.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getContent()
    {
        return content;
    }

    public String getUrl()
    {
        return url;
    }
}
