/*
 * Turns a GeoJSON FeatureCollection into NavigationDataSet placemarks, storing each geometry's
 * positions as space-separated "lon,lat" strings with style properties copied from the feature. It
 * also builds Google Maps polyline, polygon and marker options from LatLng lists. Point placemarks
 * that carry a marker symbol are diverted into the static mMarkerWithIcons set instead of the
 * returned set, and their symbols into the static iconsUrls. LoadGeojsonAsyncTask clears both
 * static collections, parses the section's GeoJSON off the UI thread, and hands the result to its
 * listener. It then requests each marker icon and hands the matching markers to the listener again
 * as each image arrives; because this state is static, every task run shares it.
 */
package com.obvizo.v2.core.maps.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.MultiLineString;
import com.cocoahero.android.geojson.MultiPoint;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Polygon;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.content.GBMaps;
import com.obvizo.v2.data.Settings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GMapsUtils {

	public static final String TAG = GMapsUtils.class.getSimpleName();

	/**
	 * Symbols gathered while parsing points, in first-seen order without duplicates. It is cleared
	 * in onPreExecute, and onPostExecute only reads its size.
	 */
	final static LinkedHashSet<String> iconsUrls = new LinkedHashSet<String>();

	/**
	 * Each feature is dispatched on its geometry class, and any exception inside one feature is
	 * caught and logged so the remaining features are still parsed. mapCentered only affects
	 * LineString features: when false, they are dropped. Point placemarks with a valid symbol end
	 * up in mMarkerWithIcons, not in the returned set.
	 */
	public static NavigationDataSet getNavigationDataSetFromGeoJson(FeatureCollection collection, boolean mapCentered) {
		NavigationDataSet set = new NavigationDataSet();

		for (Feature feature : collection.getFeatures()) {

			try {

				// POINT
				if (feature.getGeometry() instanceof Point) {
					// Positions are read back through toJSON and cast to Double, so a coordinate
					// that is not held as a Double throws, and the outer catch skips the rest of
					// this feature.
					JSONArray oneCoord = (JSONArray) feature.getGeometry().toJSON().get("coordinates");
					double longitude = (Double) oneCoord.get(0);
					double latitude = (Double) oneCoord.get(1);

					set.setCurrentPlacemark(new Placemark());
					// Longitude comes first, as in GeoJSON; for example longitude 2.35 and
					// latitude 48.85 become "2.35,48.85".
					set.getCurrentPlacemark().setCoordinates(longitude + "," + latitude);

					// Each property has its own try, so a missing key only leaves that one field
					// unset and logs it; the other fields are still filled.
					try {
						set.getCurrentPlacemark().setMarkercolor(feature.getProperties().getString("marker-color"));
					} catch (Exception ex) {
						GBLog.e(TAG, ex.toString());
					}
					try {
						set.getCurrentPlacemark().setMarkersize(feature.getProperties().getString("marker-size"));
					} catch (Exception ex) {
						GBLog.e(TAG, ex.toString());
					}
					try {
						set.getCurrentPlacemark().setMarkersymbol(feature.getProperties().getString("marker-symbol"));
						// Reached only if getString succeeded on the line above, so iconsUrls
						// holds exactly the symbols that were set on placemarks.
						iconsUrls.add(feature.getProperties().getString("marker-symbol"));
					} catch (Exception ex) {
						GBLog.e(TAG, ex.toString());
					}
					try {
						set.getCurrentPlacemark().setIsPoint(true);
					} catch (Exception ex) {
						GBLog.e(TAG, ex.toString());
					}
					set.getCurrentPlacemark().setType("point");
					
					// Placemarks with a symbol wait in the shared icon set and are drawn later, in
					// onPostExecute, once their icon has been retrieved.
					if (Utils.isStringValid(set.getCurrentPlacemark().getMarkersymbol())) {
						mMarkerWithIcons.setCurrentPlacemark(set.getCurrentPlacemark());
						mMarkerWithIcons.addCurrentPlacemark();
					} else {
						set.addCurrentPlacemark();
					}
				}
				// MULTI POINT
				else if (feature.getGeometry() instanceof MultiPoint) {
					// Each position of a MultiPoint becomes its own placemark, and all of them
					// share the feature's properties.
					JSONArray coord = (JSONArray) feature.getGeometry().toJSON().get("coordinates");
					for (int i = 0, size = coord.length(); i < size; i++) {
						JSONArray oneCoord = (JSONArray) coord.get(i);
						double longitude = (Double) oneCoord.get(0);
						double latitude = (Double) oneCoord.get(1);

						set.setCurrentPlacemark(new Placemark());
						set.getCurrentPlacemark().setCoordinates(longitude + "," + latitude);

						try {
							set.getCurrentPlacemark().setMarkercolor(feature.getProperties().getString("marker-color"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setMarkersize(feature.getProperties().getString("marker-size"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setMarkersymbol(feature.getProperties().getString("marker-symbol"));
							iconsUrls.add(feature.getProperties().getString("marker-symbol"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setIsPoint(true);
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						set.getCurrentPlacemark().setType("point");

						if (Utils.isStringValid(set.getCurrentPlacemark().getMarkersymbol())) {
							mMarkerWithIcons.setCurrentPlacemark(set.getCurrentPlacemark());
							mMarkerWithIcons.addCurrentPlacemark();
						} else {
							set.addCurrentPlacemark();
						}
					}
				}
				// LINE
				else if (feature.getGeometry() instanceof LineString) {
					JSONArray oneCoord = (JSONArray) feature.getGeometry().toJSON().get("coordinates");
					set.setCurrentPlacemark(new Placemark());
					// Latitudes lie within -90..90, so any real position pulls latMax above -160
					// and latMin below 160. The bounds are used only for the emptiness check
					// below, so a line with zero positions keeps every sentinel and is dropped.
					double latMax = -160;
					double latMin = 160;
					double lonMax = -Double.MAX_VALUE;
					double lonMin = Double.MAX_VALUE;
					String coordinates = "";
					for (int i = 0, size = oneCoord.length(); i < size; i++) {
						JSONArray oneCoords = (JSONArray) oneCoord.get(i);
						double longitude = (Double) oneCoords.get(0);
						double latitude = (Double) oneCoords.get(1);
						latMax = Math.max(latitude, latMax);
						latMin = Math.min(latitude, latMin);
						lonMax = Math.max(longitude, lonMax);
						lonMin = Math.min(longitude, lonMin);

						// Each pair is followed by a space, so [[2.5,48.1],[2.6,48.2]] becomes
						// "2.5,48.1 2.6,48.2 " with a trailing space.
						coordinates += longitude + "," + latitude + " ";
					}
					set.getCurrentPlacemark().setCoordinates(coordinates);

					// The line is only kept when its bounds were updated from the sentinel values
					if (!(latMin == 160 || latMax == -160 || lonMin == Double.MAX_VALUE || lonMax == -Double.MAX_VALUE)) {

						// When mapCentered is false, the line placemark is left as current but is
						// never added to the set.
						if (mapCentered) {
							try {
								set.getCurrentPlacemark().setStroke(feature.getProperties().getString("stroke"));
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							try {
								set.getCurrentPlacemark().setStrokewidth(feature.getProperties().getString("stroke-width"));
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							try {
								set.getCurrentPlacemark().setStrokeopacity(feature.getProperties().getString("stroke-opacity"));
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							set.getCurrentPlacemark().setType("line"); 

							set.addCurrentPlacemark();
						}
					}
				}
				// MULTI LINESTRING
				else if (feature.getGeometry() instanceof MultiLineString) {

					// Each part becomes its own line placemark with the feature's stroke
					// properties. Unlike LineString, there is no bounds check and no mapCentered
					// check, so an empty part is still added with empty coordinates.
					JSONArray oneCoord = (JSONArray) feature.getGeometry().toJSON().get("coordinates");
					for (int i = 0, size = oneCoord.length(); i < size; i++) {

						JSONArray oneCoords = (JSONArray) oneCoord.get(i);
						set.setCurrentPlacemark(new Placemark());

						String coordinates = "";
						for (int j = 0, size2 = oneCoords.length(); j < size2; j++) {

							JSONArray oneCoords2 = (JSONArray) oneCoords.get(j);
							double longitude = (Double) oneCoords2.get(0);
							double latitude = (Double) oneCoords2.get(1);
							coordinates += longitude + "," + latitude + " ";
						}

						try {
							set.getCurrentPlacemark().setStroke(feature.getProperties().getString("stroke"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setStrokewidth(feature.getProperties().getString("stroke-width"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setStrokeopacity(feature.getProperties().getString("stroke-opacity"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						set.getCurrentPlacemark().setType("line"); 
						set.getCurrentPlacemark().setCoordinates(coordinates);
						
						set.addCurrentPlacemark();
					}
				}
				// POLYGON
				else if (feature.getGeometry() instanceof Polygon) {

					// Every ring, the outer one at index 0 followed by any holes, becomes a
					// separate filled polygon placemark.
					JSONArray oneCoords = (JSONArray) feature.getGeometry().toJSON().get("coordinates");
					for (int j = 0, size2 = oneCoords.length(); j < size2; j++) {

						JSONArray oneCoord = (JSONArray) oneCoords.get(j);
						set.setCurrentPlacemark(new Placemark());

						String coordinates = "";
						// The outer ring is kept as is when counterclockwise, holes when clockwise; others are reversed
						if ((j == 0 && !windingOrder(oneCoord)) || (j != 0 && windingOrder(oneCoord))) {
							for (int i = 0, size = oneCoord.length(); i < size; i++) {

								JSONArray oneCoords2 = (JSONArray) oneCoord.get(i);
								double longitude = (Double) oneCoords2.get(0);
								double latitude = (Double) oneCoords2.get(1);
								coordinates += longitude + "," + latitude + " ";
							}
						} else {
							// Writes the ring's positions from last to first, which flips its
							// winding direction.
							for (int i = oneCoord.length() - 1; i >= 0; i--) {

								JSONArray oneCoords2 = (JSONArray) oneCoord.get(i);
								double longitude = (Double) oneCoords2.get(0);
								double latitude = (Double) oneCoords2.get(1);
								coordinates += longitude + "," + latitude + " ";
							}
						}

						try {
							set.getCurrentPlacemark().setStroke(feature.getProperties().getString("stroke"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setStrokewidth(feature.getProperties().getString("stroke-width"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setStrokeopacity(feature.getProperties().getString("stroke-opacity"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setFill(feature.getProperties().getString("fill"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setFillOpacity(feature.getProperties().getString("fill-opacity"));
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						try {
							set.getCurrentPlacemark().setIsFilled(true);
						} catch (Exception ex) {
							GBLog.e(TAG, ex.toString());
						}
						set.getCurrentPlacemark().setType("polygon");
						set.getCurrentPlacemark().setCoordinates(coordinates);

						set.addCurrentPlacemark();
					}
				}
				// MULTI POLYGON
				else if (feature.getGeometry() instanceof MultiPolygon) {

					// The Polygon handling is applied to each member polygon in turn, and j
					// restarts at 0 for each one, so each polygon's own first ring is treated as
					// its outer ring.
					JSONArray oneCoord = (JSONArray) feature.getGeometry().toJSON().get("coordinates");
					for (int i = 0, size = oneCoord.length(); i < size; i++) {
						JSONArray oneCoords = (JSONArray) oneCoord.get(i);

						for (int j = 0, size2 = oneCoords.length(); j < size2; j++) {

							JSONArray oneCoords2 = (JSONArray) oneCoords.get(j);
							set.setCurrentPlacemark(new Placemark());

							String coordinates = "";
							if ((j == 0 && !windingOrder(oneCoords2)) || (j != 0 && windingOrder(oneCoords2))) {
								for (int l = 0, size3 = oneCoords2.length(); l < size3; l++) {

									JSONArray oneCoords3 = (JSONArray) oneCoords2.get(l);
									double longitude = (Double) oneCoords3.get(0);
									double latitude = (Double) oneCoords3.get(1);
									coordinates += longitude + "," + latitude + " ";
								}
							} else {
								for (int k = oneCoords2.length() - 1; k >= 0; k--) {

									JSONArray oneCoords3 = (JSONArray) oneCoords2.get(k);
									double longitude = (Double) oneCoords3.get(0);
									double latitude = (Double) oneCoords3.get(1);
									coordinates += longitude + "," + latitude + " ";
								}
							}

							try {
								set.getCurrentPlacemark().setStroke(feature.getProperties().getString("stroke"));
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							try {
								set.getCurrentPlacemark().setStrokewidth(feature.getProperties().getString("stroke-width"));
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							try {
								set.getCurrentPlacemark().setStrokeopacity(feature.getProperties().getString("stroke-opacity"));
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							try {
								set.getCurrentPlacemark().setFill(feature.getProperties().getString("fill"));
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							try {
								set.getCurrentPlacemark().setFillOpacity(feature.getProperties().getString("fill-opacity"));
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							try {
								set.getCurrentPlacemark().setIsFilled(true);
							} catch (Exception ex) {
								GBLog.e(TAG, ex.toString());
							}
							set.getCurrentPlacemark().setType("polygon");
							set.getCurrentPlacemark().setCoordinates(coordinates);
							
							set.addCurrentPlacemark();
						}

					}
				}

			} catch (Exception e) {
				GBLog.e(TAG, e.toString());
			}

		}

		return set;
	}

	/**
	 * Sums, over consecutive positions, the longitude step in radians times (2 + sin of both
	 * latitudes), and returns true (clockwise) when the sum is positive. The loop does not wrap
	 * from the last position back to the first, so the sum covers the whole ring only when the
	 * ring is closed, as GeoJSON rings are. For the closed ring (0,0),(1,0),(1,1),(0,1),(0,0) the
	 * terms are 0.0349, 0, -0.0355 and 0, giving a negative sum, so the result is false
	 * (counterclockwise).
	 */
	private static boolean windingOrder(JSONArray ring) throws JSONException {
		// the accumulated sum is positive for clockwise, negative for
		// counterclockwise rings
		float clockwise = 0;

		// A ring with two or fewer positions has no area, so it reports false.
		if (ring.length() > 2) {
			for (int i = 0; i < ring.length() - 1; i++) {
				JSONArray currentnode = (JSONArray) ring.get(i);
				JSONArray nextnode = (JSONArray) ring.get(i + 1);
				clockwise += (rad((Double) nextnode.get(0) - (Double) currentnode.get(0)) * (2 + Math.sin(rad((Double) currentnode.get(1))) + Math.sin(rad((Double) nextnode
						.get(1)))));
			}
		} else {
			clockwise = 0;
		}
		return clockwise > 0;
	}

	/**
	 * Converts degrees to radians; 180 becomes π.
	 */
	private static double rad(double p) {
		return p * Math.PI / 180;
	}

	/**
	 * Shared holder for point placemarks that carry a symbol. The parser fills it, onPreExecute
	 * clears it, and the icon callbacks drain it by removing each placemark they draw.
	 */
	static final NavigationDataSet mMarkerWithIcons = new NavigationDataSet();

	/**
	 * onPreExecute runs on the UI thread and resets the static state. doInBackground fetches and
	 * parses the GeoJSON, and onPostExecute draws the result and then requests icons.
	 */
	public static class LoadGeojsonAsyncTask extends AsyncTask<Void, Void, ArrayList<NavigationDataSet>> {
		/**
		 * A weak reference keeps the task from holding the activity alive, so the dialog is only
		 * created if the activity still exists.
		 */
		private WeakReference<Activity> mapActivity;
		ProgressDialog mLoadingGeojsonDialog;
		private OnReadyToDrawListener pListener;
		private String mSectionId;
		
		boolean iconsDownloaded = false;

		public LoadGeojsonAsyncTask(String sectionId, OnReadyToDrawListener pListener, Activity pActivity) {
			mapActivity = new WeakReference<>(pActivity);
			this.pListener = pListener;
			this.mSectionId = sectionId;
		}

		/** Shows a progress dialog while the map data is loading. */
		@Override
		protected void onPreExecute() {
			// Both collections are static, so without this reset, markers from an earlier run
			// would be requested and drawn again.
			iconsUrls.clear();
			mMarkerWithIcons.getPlacemarks().clear();
			if (mapActivity.get() != null) {
				mLoadingGeojsonDialog = new ProgressDialog(mapActivity.get());
			mLoadingGeojsonDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingGeojsonDialog.setIndeterminate(true);
			mLoadingGeojsonDialog.setCancelable(false);
			mLoadingGeojsonDialog.setMessage("Loading map...");
			mLoadingGeojsonDialog.show();
			}
		}

		/** Loads the section's GeoJSON and parses it. */
		@Override
		protected ArrayList<NavigationDataSet> doInBackground(Void... params) {
			ArrayList<NavigationDataSet> result = new ArrayList<NavigationDataSet>();
			try {
				// The GeoJSON URL is resolved from the section id. Passing true keeps LineString
				// features. Any failure, including the cast, is logged and leaves the list empty,
				// but the listener is still called with it.
				NavigationDataSet base = GMapsUtils.getNavigationDataSetFromGeoJson((FeatureCollection) DataManager.instance().getGeojson(Settings.getGbsettingsSectionGeojsonurl(mSectionId)), true);
				result.add(base);
			} catch (Exception e) {
				GBLog.e(TAG, e.getMessage(), e);
			}

			return result;
		}

		/** Draws the result, then fetches the marker icons and draws those markers once retrieved. */
		@Override
		protected void onPostExecute(final ArrayList<NavigationDataSet> results) {
			// This first draw omits the icon-bearing points, which are sent separately by the
			// callbacks below.
			pListener.drawOnMap(results);

			if (mLoadingGeojsonDialog != null) mLoadingGeojsonDialog.dismiss();

			if(!iconsDownloaded) {
				
				int iconCount = iconsUrls.size();
				
				int markersTotal = mMarkerWithIcons.getPlacemarks().size();
				// One request is made per marker rather than per distinct URL. Each callback
				// drains every marker matching its URL, so a later callback for an already-drained
				// URL draws an empty set.
				for (int i = 0; i < markersTotal; i++) {
					String iconUrl = mMarkerWithIcons.getPlacemarks().get(i).getMarkersymbol();
					// A marker matches when its symbol equals either the URL it was requested with
					// or the URL the callback reports.
					DataManager.instance().getItemPhoto(iconUrl, iconUrl, new IDataManager.ImageListener() {
						
						@Override
						public void imageRetrieved(String originalUrl, String newUrl) {
							
							ArrayList<NavigationDataSet> markerIconsResult = new ArrayList<NavigationDataSet>();
							
							NavigationDataSet markersNew = new NavigationDataSet();
							ArrayList<Placemark> placemarks = mMarkerWithIcons.getPlacemarks();
							
							int markersTotal = mMarkerWithIcons.getPlacemarks().size();
							// Removing while iterating requires both decrements. With symbols
							// [A,B,A] and URL A: index 0 matches and is removed, leaving [B,A] and
							// total 2; i returns to 0 (B, no match); index 1 matches, leaving [B],
							// and the loop ends.
							for(int i=0; i < markersTotal; i++) {
								if (placemarks.get(i).getMarkersymbol().equals(originalUrl) || placemarks.get(i).getMarkersymbol().equals(newUrl)) {
									markersNew.setCurrentPlacemark(placemarks.get(i));
									// The symbol is replaced with the URL reported by the
									// callback, so the drawn marker uses the retrieved image
									// location.
									markersNew.getCurrentPlacemark().setMarkersymbol(newUrl);
									markersNew.getCurrentPlacemark().setType("point"); 
									markersNew.addCurrentPlacemark();
									
									placemarks.remove(i);
									markersTotal--;
									i--;
								}
							}
							
							markerIconsResult.add(markersNew);
							
							pListener.drawOnMap(markerIconsResult);
						}
					}, 40, 40);
				}
				if (iconCount == 0) {
					iconsDownloaded = true;
				}
			} else {
				iconsDownloaded = true;
			}
			
		}

		/**
		 * Called once with the parsed set, then once per icon callback with the markers that
		 * callback matched.
		 */
		public interface OnReadyToDrawListener {
			void drawOnMap(ArrayList<NavigationDataSet> result);
		}

	};

	/**
	 * One vertex is added per coordinate. An opacity of -1 keeps the color's own alpha; otherwise
	 * the alpha is replaced by 255 × opacity, truncated, so 0.5 gives 127. The width is in the
	 * units the map's polyline options use.
	 */
	public static PolylineOptions generatePolyline(List<LatLng> coordinates, int color, int widthpx, float opacity) {

		PolylineOptions result = new PolylineOptions();
		for (int j = 0, size2 = coordinates.size(); j < size2; j++) {
			result.add(new LatLng(coordinates.get(j).latitude, coordinates.get(j).longitude));
		}

		int linecolor;
		if (opacity != -1) {
			linecolor = Color.argb((int) (255 * opacity), Color.red(color), Color.green(color), Color.blue(color));
		} else {
			linecolor = color;
		}

		if (opacity != -1) {
			result.color(linecolor);
		} else {
			result.color(color);
		}

		result.width(widthpx);

		return result;
	}

	/**
	 * Copies the coordinates as vertices, and applies each opacity to its color through
	 * UiUtils.addOpacity before setting stroke and fill.
	 */
	public static PolygonOptions generatePolygon(List<LatLng> coordinates, int linecolor, float lineopacity, int linewidth, int fillcolor, float fillopacity) {
		PolygonOptions result = new PolygonOptions();
		for (int j = 0, size2 = coordinates.size(); j < size2; j++) {
			result.add(new LatLng(coordinates.get(j).latitude, coordinates.get(j).longitude));
		}

		int strokeColor = UiUtils.addOpacity(linecolor, lineopacity);
		int fillColor = UiUtils.addOpacity(fillcolor, fillopacity);

		result.strokeColor(strokeColor);
		result.strokeWidth(linewidth);
		result.fillColor(fillColor);

		return result;
	}

	/**
	 * Creates one marker per coordinate, all with the same title and snippet. The default pin
	 * takes the hue of markercolor, so pure red gives hue 0 and pure green gives 120. When
	 * markersymbol is a valid string, the pin is replaced by the bitmap decoded from that file
	 * path, scaled, and anchored at its center.
	 */
	public static ArrayList<MarkerOptions> generateMarkers(List<LatLng> coordinates, int markercolor, String markersymbol, String title, String snippet, float scale) {

		ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
		for (int j = 0, size2 = coordinates.size(); j < size2; j++) {

			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(coordinates.get(j).latitude, coordinates.get(j).longitude));
			markerOption.alpha(1);
			markerOption.title(title);
			markerOption.snippet(snippet);

			float[] hsv = new float[] { 0, 0, 0 };
			Color.RGBToHSV(Color.red(markercolor), Color.green(markercolor), Color.blue(markercolor), hsv);
			markerOption.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));

			if (Utils.isStringValid(markersymbol)) {
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(GMapsUtils.createScaledPin(BitmapFactory.decodeFile(markersymbol), scale)));
				markerOption.anchor(0.5f, 0.5f);
			}
			markerOptionsList.add(markerOption);

		}

		return markerOptionsList;
	}

	public static Bitmap createScaledPin(Bitmap pSrcPic, float pMarker_factor) {
		// The pin is a square 28 × factor pixels, truncated, so a factor of 1.5 gives 42 × 42; the
		// source's aspect ratio is not kept.
		int size = (int) (28f * pMarker_factor);
		return Bitmap.createScaledBitmap(pSrcPic, size, size, true);
	}

	/**
	 * Sorts a copy, so the caller's list keeps its order. The ordering comes from
	 * GBMaps.DistanceComparator.
	 */
	public static List<GBMaps> sortMapPointsByLocalDistance(List<GBMaps> pItems) {
		ArrayList<GBMaps> sortList = new ArrayList<>(pItems);
		Collections.sort(sortList, new GBMaps.DistanceComparator());
		return sortList;
	}
}
