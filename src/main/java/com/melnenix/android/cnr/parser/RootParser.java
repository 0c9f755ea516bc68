/*
 * Fetches a delta JSON document for a given last-update date over HTTP, saves it as
 * json-cnr/family.json on external storage, then deserialises that file with Jackson into a ROOT
 * and returns its DATA section. init is the only public entry point. It calls downloadJsonFile,
 * which calls createFileAndDirectory to set jsonFile, so that field is only assigned after a
 * download attempt. Each call overwrites the same file.
 */
package com.melnenix.android.cnr.parser;

import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnenix.android.cnr.json.model.ROOT;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RootParser {
	
	private static final String LOG_TAG = "RootParser" ;
	private static final boolean LOGV = true ;
	private static final boolean isLogged = true ;
	
	private ObjectMapper objectMapper = null ;
	private JsonFactory jsonFactory = null;
	private static final String DL_URL = "http://www.river-data.example/DataIphone/data/delta/" ;
	private File jsonFile ;
	private String lastUpdateDate ;
	
	/**
	 * The date string is appended verbatim to the download URL path.
	 */
	public RootParser(String lastUpdateDate) {
		objectMapper = new ObjectMapper () ;
		jsonFactory = new JsonFactory();
		this.lastUpdateDate = lastUpdateDate ;
	}
	
	public ROOT.DATA init () throws IOException {
		JsonParser jp = null ;
		try {
			// Must run before createJsonParser because it assigns and fills jsonFile. Network or
			// file failures propagate as IOException before any parsing starts.
			downloadJsonFile() ;
			jp = jsonFactory.createJsonParser(jsonFile);
			// JSON fields that the model classes lack are skipped instead of failing the read.
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			ROOT root = objectMapper.readValue(jp, ROOT.class);
			if (LOGV && isLogged) Log.d(LOG_TAG, "Fin de la construction de l'objet ROOT") ;
			return root.getData () ;
		} finally {
			if (jp != null) {
				try {
					jp.close () ;
				} catch (IOException e) {

				}
			}
		}
	}
	
	private void downloadJsonFile () throws IOException {
		int bufferLength = 0 ;
		createFileAndDirectory () ;
		URL url = new URL(DL_URL+lastUpdateDate) ;
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection () ;
		urlConnection.setRequestMethod("GET") ;
		urlConnection.setDoOutput(false) ;
		urlConnection.connect();

		FileOutputStream fileOutput = new FileOutputStream(jsonFile);
		InputStream inputStream = null;
		try {
			inputStream = urlConnection.getInputStream();

			byte[] buffer = new byte[1024];

			// read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
			// bytes is written as it arrives.
			while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
			}
		} finally {
			// The file stream, input stream and connection are released whether or not the copy
			// succeeded.
			fileOutput.close();
			if (inputStream != null) inputStream.close();
			urlConnection.disconnect();
		}
	}
	
	private void createFileAndDirectory () throws FileNotFoundException {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		String jsonDirectory_path = extStorageDirectory + "/json-cnr" ;
		File jsonOutputFile = new File(jsonDirectory_path, "/");
		// mkdirs creates every missing directory on the path. Its boolean result is not checked.
		if(!jsonOutputFile.exists()) jsonOutputFile.mkdirs ();
		jsonFile = new File (jsonOutputFile, "family.json") ;
	}
}
