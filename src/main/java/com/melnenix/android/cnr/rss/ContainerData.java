package com.melnenix.android.cnr.rss;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ContainerData {
	public static Context context;

	// ensemble d'infos RSS
	public static List<Entry> getFeeds() {
		try {
			// ouverture d'un flux RSS (avec l'url souhaitée !)
			URL url = new URL("http://www.river-data.example/rss/feed/latest-news");
			
			// création de la fabrique
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// refus des entités externes quand le parseur le permet
			try {
				fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
				fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			} catch (ParserConfigurationException e) {
			}
			
			// création d'un parseur SAX
			SAXParser parseur = fabrique.newSAXParser();
			
			// création d'un gestionnaire XMLHandler
			ParserXMLHandler gestionnaire = new ParserXMLHandler();
			// ajout d'une étape de debug en cas de problème, si le flux est null
			InputStream httpFeedInputStream = url.openStream ();
			if (httpFeedInputStream != null) {
				// lancement de l'analyse
				try {
					parseur.parse(httpFeedInputStream, gestionnaire);
					return(gestionnaire.getData());
				} finally {
					httpFeedInputStream.close();
				}
			} else {
				Log.e("erreur android", "null");
			}
		}
		// gestion des erreurs
		catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
