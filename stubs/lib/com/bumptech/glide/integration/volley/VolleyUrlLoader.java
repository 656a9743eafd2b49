/*
 * Stand-in for Glide's Volley integration (com.bumptech.glide.integration.volley), which no
 * registry serves for Glide 3: it loads GlideUrls through a Volley request queue.
 */
package com.bumptech.glide.integration.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class VolleyUrlLoader implements ModelLoader<GlideUrl, InputStream> {

	public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

		private final RequestQueue requestQueue;

		public Factory(RequestQueue requestQueue) {
			this.requestQueue = requestQueue;
		}

		@Override
		public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
			return new VolleyUrlLoader(requestQueue);
		}

		@Override
		public void teardown() {
		}
	}

	private final RequestQueue requestQueue;

	public VolleyUrlLoader(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	@Override
	public DataFetcher<InputStream> getResourceFetcher(final GlideUrl url, int width, int height) {
		return new DataFetcher<InputStream>() {
			private Request<byte[]> request;

			@Override
			public InputStream loadData(Priority priority) throws Exception {
				RequestFuture<byte[]> future = RequestFuture.newFuture();
				// Glide's own Volley fetcher passes the requested Priority on to the Volley
				// request; this stub ignores the priority argument, so every image load is queued
				// at Volley's default priority.
				request = new Request<byte[]>(Request.Method.GET, url.toStringUrl(), future) {
					@Override
					protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
						return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
					}

					@Override
					protected void deliverResponse(byte[] response) {
						future.onResponse(response);
					}
				};
				future.setRequest(requestQueue.add(request));
				return new ByteArrayInputStream(future.get());
			}

			@Override
			public void cleanup() {
			}

			@Override
			public String getId() {
				return url.getCacheKey();
			}

			@Override
			public void cancel() {
				if (request != null) {
					request.cancel();
				}
			}
		};
	}
}
