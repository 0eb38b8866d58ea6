/*
 * Run as a standalone Java program, it writes ORMLite's table config to
 * res/raw/ormlite_config.txt, scanning for annotated classes under the directory three levels up.
 */
package com.valnedor.labs.mtg.orm;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Generates configuration file for orm lite
 * 
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {
	public static void main(String[] args) throws IOException, SQLException {
		writeConfigFile(new File("res/raw/ormlite_config.txt"), new File("../../.."));
	}
}
