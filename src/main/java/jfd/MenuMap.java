/*
 * Holds 26 command strings keyed by the letters a–z and stores them in fdcmd.txt under
 * Util.FD_HOME, one "k:command" line each. initialize must run first, because it fills KEYS, which
 * get, getValue, put and remove index with values 0–25.
 */
package jfd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Hashtable;

final class MenuMap{

	final static String FILE_NAME="fdcmd.txt";
	
	final static Hashtable<Character,String> map = new Hashtable();
	static String keys ="abcdefghijklmnopqrstuvwxyz";
	static char[] KEYS = new char[26];
	static void initialize(){
		for(int i=0;i<26;i++){
			KEYS[i] = keys.charAt(i);
			map.put(KEYS[i], "");
		}
		// Set before read so that the file's 'a' line overrides this default.
		map.put('a',"ant clean;ant jar");
		read();
	}
	static String get(int index){
		return String.format("%s:%s", KEYS[index], map.get(KEYS[index]));
	}
	static String getValue(int index){
		return map.get(KEYS[index]);
	}
	static void put(int index, String v){
		map.put(KEYS[index],v.trim());
	}
	static void remove(int index){
		map.remove(KEYS[index]);
	}
	static void read(){
		File f = new File(Util.FD_HOME+"/"+FILE_NAME);
		BufferedReader rd = null;
		if(!f.exists()) return;
		try{
			rd = new BufferedReader(new FileReader(f));
			String line;
			while((line=rd.readLine())!=null){
				// The first character is taken as the key and text from the third character on as
				// the command; the separator is not checked, and lines shorter than 2, such as
				// save's trailing blank line, are skipped.
				if(line.length()<2) continue;
				char k = line.charAt(0);
				map.put(k,line.substring(2));
			}
		}catch(Exception e){
			Util.log(e.getMessage());
		}finally{
			if(rd!=null){
				try{rd.close();}catch(Exception e){}
			}
		}
	}
	/**
	 * Writes the 26 letters in alphabetical order and overwrites the file; any I/O error is only
	 * logged.
	 */
	static void save(){
		File f = new File(Util.FD_HOME+"/"+FILE_NAME);
		PrintWriter wr = null;
		try{
			wr = new PrintWriter(new BufferedWriter(new FileWriter(f)));
			for(int i=0;i<26;i++){
				wr.printf("%s:%s\n",KEYS[i],map.get(KEYS[i]));
			}
			wr.printf("\n");
		}catch(Exception ex){
			Util.log(ex.getMessage());
		}finally{
			if(wr!=null){
				try{wr.close();}catch(Exception e){}
			}
		}
	}
	/**
	 * Scans every stored value, including keys outside a–z read from the file.
	 */
	static int maxByteLen(){
		int max=0;
		for(String s : map.values()){
			int l = Util.getByteLen(s);
			if(max<l) max=l;
		}
		return max;
	}
}
