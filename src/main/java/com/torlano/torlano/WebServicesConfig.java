package com.torlano.torlano;

/**
 * Addresses and keys of the outside services. The web service's base address comes from the
 * "torlano.webservice" Java system property, and every image address is built from it.
 */
public class WebServicesConfig {

	public static final String WEBSERVICE_URL_PROPERTY = "torlano.webservice";
	public static final String DEFAULT_WEBSERVICE_BASE = "http://localhost:8089/";

	public static final String DATABASE_NAME = "torlano.db";

	public static String WEBSERVICES_URL;
	public static String EXERCISE_IMAGE_URL_1;
	public static String EXERCISE_IMAGE_URL_2;
	public static String EXERCISE_IMAGE_URL_3;
	public static String EXERCISE_IMAGE_URL_4;
	public static String IMAGES_APPLICATION_URL;

	public static final String EXERCISES_SYNCHRO_DATE = "2014-03-31 12:00:00";
	public static final long DELAY_BEFORE_RESYNC = 5 * 60 * 1000;

	public static final String GA_PROPERTY_ID = "UA-00000000-0";
	public static final String KISSMETRICS_KEY = "kissmetrics-key";

	public static void init() {
		String base = System.getProperty(WEBSERVICE_URL_PROPERTY, DEFAULT_WEBSERVICE_BASE);
		if (!base.endsWith("/")) {
			base += "/";
		}
		WEBSERVICES_URL = base + "webservice";
		EXERCISE_IMAGE_URL_1 = base + "images/exercises/1/";
		EXERCISE_IMAGE_URL_2 = base + "images/exercises/2/";
		EXERCISE_IMAGE_URL_3 = base + "images/exercises/3/";
		EXERCISE_IMAGE_URL_4 = base + "images/exercises/4/";
		IMAGES_APPLICATION_URL = base + "images/application/";
	}
}
