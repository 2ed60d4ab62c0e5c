package com.caldara.tapwrench.shared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.caldara.tapwrench.TapWrenchApplication;

import java.util.List;

import org.json.JSONArray;

/**
 * A fragment that shows a list of T fetched as a JSON array from its URL. The subclass parses the
 * array into its cached results and makes the view of each item; adapter shows them.
 */
public abstract class JsonFragment<T> extends FetchFragment {

  protected final BaseAdapter adapter = new BaseAdapter() {
    @Override
    public int getCount() {
      List<T> results = getCachedResults();
      return results == null ? 0 : results.size();
    }

    @Override
    public T getItem(int position) {
      return getCachedResults().get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return updateViewForDisplay(getItem(position), position, convertView, parent);
    }
  };

  protected abstract List<T> getCachedResults();

  /** Gets the fetched JSONArray, or null when the request failed. */
  protected abstract void parseResponse(Object data);

  protected abstract View updateViewForDisplay(T item, int position, View view, ViewGroup parent);

  public void loadData() {
    loadData(true);
  }

  /** With useCache and results already held, shows them again without a request. */
  public void loadData(boolean useCache) {
    List<T> cached = getCachedResults();
    if (useCache && cached != null && !cached.isEmpty()) {
      adapter.notifyDataSetChanged();
      return;
    }

    JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {
        showResponse(response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        showResponse(null);
      }
    });
    request.setTag(url);
    TapWrenchApplication.getInstance().getRequestQueue().add(request);
  }

  private void showResponse(JSONArray response) {
    if (!isAdded()) {
      return;
    }
    parseResponse(response);
    adapter.notifyDataSetChanged();
  }
}
