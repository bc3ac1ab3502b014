/*
 * Copies a Foursquare venue, with its specials and tips, into SQL tables through the connection
 * behind a caller-supplied Statement. add inserts a place row only when no row has the venue's
 * foursquare id, the venue passes fixed popularity thresholds and its first category maps to a
 * known subcategory. It then stores qualifying specials as items under a per-place "Oportunidade"
 * item group. addOpinions is a separate call that takes the place id, such as the one add
 * returned, and inserts every tip as an opinion row labelled positive or negative by a substring
 * word list. Results and parsed fields are echoed to standard output along the way.
 */
package foursquare;

import fi.jalbevia.foursquare.api.entities.Category;
import fi.jalbevia.foursquare.api.entities.CompactUser;
import fi.jalbevia.foursquare.api.entities.CompleteSpecial;
import fi.jalbevia.foursquare.api.entities.CompleteTip;
import fi.jalbevia.foursquare.api.entities.CompleteVenue;
import fi.jalbevia.foursquare.api.entities.Photo;
import fi.jalbevia.foursquare.api.entities.PhotoGroup;
import fi.jalbevia.foursquare.api.entities.TipGroup;
import fi.jalbevia.foursquare.api.entities.Tips;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

public class FoursquareAddService {
	 /*************************************************************************************
				 ********** METHODS TO ADD PLACES FOURSQUARE ON BD *************************
		 *************************************************************************************/
	
	private final String[] negative_words = {"péssim","pessim","horrível","mau ","mal ","horrivel","ruim","apertado","não recomendo","nao recomendo","demora","odeio","nunca mais","não gostei","nao gostei","muito caro","muito cheio","muita fila","merda","lixo","enganad","pior","não v","cuidado ","crua ","velha","lotad"};

	/**
	 * Returns the new place id, or null when the venue was skipped or already stored; see addPlace
	 * for each case.
	 */
	public Long add(CompleteVenue details, Statement command) throws SQLException{
		Long placeID = addPlace(details, command);
		return placeID;
	}
	
	/**
	 * Walks tips, then tip groups, then tips in each group, skipping any null level, and inserts
	 * one opinion row per tip with no duplicate check, so calling it twice for the same venue
	 * stores each tip twice.
	 */
	public void addOpinions(CompleteVenue details, Statement command, Long placeID) throws SQLException{
		// opinioes
		Tips tips = details.getTips();
		if (tips != null) {
			TipGroup[] tipsGroups = tips.getGroups();

			if (tipsGroups != null) {
				for (TipGroup tipsGroup : tipsGroups) {
					CompleteTip[] completeTips = tipsGroup.getItems();
	
					if (completeTips != null) {
						for (CompleteTip completeTip : completeTips) {
							
							Long createdAt = completeTip.getCreatedAt();
							
							Calendar today = Calendar.getInstance();
							
							// createdAt holds seconds, so it is scaled to milliseconds before it
							// becomes the opinion timestamp.
							today.setTimeInMillis(createdAt*1000L);
	
							// Opiniao
							String textoOpiniao = completeTip.getText();
	
							// Foto do usuário
							CompactUser user = completeTip.getUser();
	
							// Consertando prefix da foto
							String userPhotoUrl = user.getPhoto();
							// The photo value is parsed as JSON-like text: +9 skips prefix":" and
							// -3 stops before ",". For {"prefix":"P/","suffix":"/s.jpg"} this
							// yields "P/".
							String prefix = userPhotoUrl.substring(userPhotoUrl.indexOf("prefix") + 9, userPhotoUrl.indexOf("suffix") - 3);
							// Starts after suffix":" and drops the closing "} characters, giving
							// "/s.jpg" in the same example.
							String suffix = userPhotoUrl.substring(userPhotoUrl.indexOf("suffix") + 9, userPhotoUrl.length() - 2);
	
							// Joins the two parts with a size segment, so the example becomes
							// "P/100/s.jpg".
							userPhotoUrl = prefix + "100" + suffix;
	
							// Nome do usuário
							String userName = user.getFirstName();
	
							if (user.getLastName() != null) userName += " " + user.getLastName();
	
							// Names longer than 24 characters keep their first 23 characters plus
							// a dot, so the stored name is at most 24 characters.
							if (userName.length() > 24) userName = userName.substring(0, 23) + ".";
	
							System.out.println("Nome do usuário: " + userName);
							System.out.println("Photo url: " + userPhotoUrl);
	
							// Trunca opiniões com mais de 200 caracteres
							if (textoOpiniao.length() > 200) {
								// 197 characters plus "..." keeps the stored text at 200
								// characters.
								textoOpiniao = textoOpiniao.substring(0, 197) + "...";
							}
	
							System.out.println("Opinião: " + textoOpiniao);
	
							Timestamp timestamp = new Timestamp(today.getTimeInMillis());
	
							System.out.println("Data opinião: " + timestamp.toString());
	
							String status = "";
							
							// Apostrophes are removed before classification, the same way as in
							// the stored text.
							if(isPositive(textoOpiniao.replaceAll("'", ""))){
								status = "POSITIVE_RECOMMENDATION";
							}
							else{
								status = "NEGATIVE_RECOMMENDATION";
							}
	
														
							// placeID and 2585 are concatenated into the SQL, so a null placeID is
							// written as SQL null. The remaining values are bound in the
							// positional column order of the opinion table.
							String opinionSQL = 
								"INSERT INTO opinion VALUES (" +
								" nextval('seq_opinion'), ?, ?, ?, " + placeID + "," + 
								2585 + ", ?, ?);";
		
							// A new statement is prepared and closed for each tip on the
							// connection that owns command.
							PreparedStatement opinionStatement = command.getConnection().prepareStatement(opinionSQL);
							opinionStatement.setString(1, textoOpiniao.replaceAll("'", ""));
							opinionStatement.setTimestamp(2, timestamp);
							opinionStatement.setString(3, status);
							opinionStatement.setString(4, userName.replaceAll("'", ""));
							opinionStatement.setString(5, userPhotoUrl);
		
							System.out.println("placeID: "+placeID);
							opinionStatement.executeUpdate();
							opinionStatement.close();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when details or its name is null, when a row with this foursquare id already
	 * exists, when the thresholds fail, or when no place row can be found after the insert step.
	 */
	private Long addPlace(CompleteVenue details, Statement command) throws SQLException{
		if(details != null && details.getName() != null){
			
			//place
			String foursquareNAME = details.getName().replaceAll("'", "");
			System.out.println("NAME: "+ foursquareNAME);
			Double foursquareLAT = null;
			Double foursquareLNG = null;
			// Text fields default to empty strings and are reset to empty when the location gives
			// null, so the later replaceAll calls never see null.
			String foursquareADDRESS = "";
			String foursquareCITY = "";
			String foursquareSTATE = "";
			if (details.getLocation() != null) {
				foursquareLAT = details.getLocation().getLat();
				foursquareLNG = details.getLocation().getLng();
				foursquareADDRESS = details.getLocation().getAddress();
				foursquareCITY = details.getLocation().getCity();
				foursquareSTATE = details.getLocation().getState();
				if(foursquareADDRESS == null) foursquareADDRESS = "";
				if(foursquareCITY == null) foursquareCITY = "";
				if(foursquareSTATE == null) foursquareSTATE = "";
				
				System.out.println("LAT: "+ foursquareLAT);
				System.out.println("LNG: "+ foursquareLNG);
				System.out.println("ADDRESS: "+ foursquareADDRESS);
			}
			
			//url photo
			String photoFoursquare = "";
			// Takes the first item, scanning groups in order, that has prefix, width and suffix.
			// The outer break stops at later groups once a URL is set.
			if(details.getPhotos()!=null && details.getPhotos().getGroups()!=null){
				PhotoGroup[] groups = details.getPhotos().getGroups();
				for(PhotoGroup p: groups){
					if(!photoFoursquare.equals("")){
						break;
					}
					else{
						for(Photo c: p.getItems()){
							if(c != null && c.getPrefix() != null && c.getWidth() != null && c.getSuffix() != null){
								// The size segment 340 is fixed whatever the width. The item
								// insert below rewrites /340/ to /400/ in this stored URL.
								photoFoursquare = c.getPrefix() + 340 + c.getSuffix();
								if( !photoFoursquare.equals("") ){
									break;									
								}
							}
						}
					}
				}
			}
			System.out.println("URL_PHOTO: " + photoFoursquare);
			
			
			//phone_number
			String foursquarePHONE = null;
			String foursquareDDD = null;
			String foursquareTEL = null;
			String facebook = "";
			if(details.getContact() != null){
				foursquarePHONE = details.getContact().getFormattedPhone();
				facebook = details.getContact().getFacebook();
				if( facebook == null ) facebook = "";
				System.out.println("PHONE_FORMATTED: " + foursquarePHONE );
			}
			
			//PHONENUMBER FORMAT
			if(foursquarePHONE != null){
				// Only phones containing '+' are split; otherwise DDD and TEL stay null. For "+55
				// 11 91234-5678" i is 0, DDD is "11" and TEL is "91234-5678". Shorter text throws
				// StringIndexOutOfBoundsException.
				int i = foursquarePHONE.indexOf("+");
				if(i != -1){
					foursquareDDD = foursquarePHONE.substring(i + 4, i + 6);
					foursquareTEL = foursquarePHONE.substring(i + 7, foursquarePHONE.length());
					
					System.out.println("DDD: "+foursquareDDD);
					System.out.println("PHONE: "+foursquareTEL);
				}
			}
			
			//category
			String categoryID = "";
			String categoryNAME = "";
			if(details.getCategories() != null){
				Category[] categories = details.getCategories();
				if(categories.length != 0){
					Category c = categories[0];
					categoryID = c.getId();
					categoryNAME = c.getName();
				}
			}
			if(categoryNAME == null)
				categoryNAME = "";
			
			System.out.println("CATEGORYID: "+ categoryID);
			System.out.println("CATEGORYNAME: "+ categoryNAME);
			
			
			// Counts start at zero so that venues without stats still reach the threshold check.
			Integer foursquareCheckinsCount = 0;
			Integer foursquareUsersCount = 0;
			Integer foursquareTipCount = 0;
			if(details.getStats() != null){
				foursquareCheckinsCount = details.getStats().getCheckinsCount();
				foursquareUsersCount = details.getStats().getUsersCount();
				foursquareTipCount = details.getStats().getTipCount();
				System.out.println("CHECKINSCOUNT: "+ foursquareCheckinsCount);
				System.out.println("USERSCOUNT: "+ foursquareUsersCount);
				System.out.println("TIPSCOUNT: "+ foursquareTipCount);
			}
			
			Long foursquareLikesCount = 0L;
			if(details.getLikes() != null) {
				foursquareLikesCount = details.getLikes().getCount();
				System.out.println("COUNTLIKES: "+ foursquareLikesCount);
			}
			
			Integer foursquarePrice = null;
			if(details.getPrice() != null) {
				foursquarePrice = details.getPrice().getTier();
				System.out.println("PRICE: "+ foursquarePrice);
			}
			
			Integer foursquareRating = details.getRating();
			Boolean foursquareVerified = details.getVerified();
			String foursquareURL = details.getUrl();
			
			System.out.println("RATING: "+ foursquareRating);
			System.out.println("VERIFIED: "+ foursquareVerified);
			System.out.println("URL: " + foursquareURL);
			
			// Becomes a bare true or false literal in the SQL; a null verified flag counts as
			// false.
			String v = "false";
			
			if(foursquareVerified != null && foursquareVerified){
				v = "true";
			}
			
			String description = "";
			if(details.getDescription() != null) description = details.getDescription();
			
			String menuurl = "";
			if(details.getMenu() != null) menuurl = details.getMenu().getMobileUrl();
							
			boolean exists = false;
			
			// Any matching row marks the venue as existing, and the method then returns null
			// rather than the stored id.
			PreparedStatement placeQuery = command.getConnection().prepareStatement("select * from place where foursquareid = ?;");
			placeQuery.setString(1, details.getId());
			ResultSet rs = placeQuery.executeQuery();
			
			while(rs.next()){
				exists = true;
			}
			placeQuery.close();
			
			if(!exists){
				// exists is reused to mean "skip": below-threshold venues take the same path as
				// stored ones.
				exists = !minConditionsValid(foursquareTipCount, foursquareLikesCount.intValue(), foursquareCheckinsCount);
			}			
						
			if(!exists){
				
				boolean existsSubcategory = false;
				long subcategoryid = 0;
				long categoryid = 0;
				
				// If several subcategories share this Foursquare category id, the last row read
				// wins.
				PreparedStatement subcategoryQuery = command.getConnection().prepareStatement("select id, categoryid from subcategory where categoryidfoursquare = ?;");
				subcategoryQuery.setString(1, categoryID);
				ResultSet rs4 = subcategoryQuery.executeQuery();
				
				while(rs4.next()){
					existsSubcategory = true;
					subcategoryid = rs4.getInt("id");
					categoryid = rs4.getInt("categoryid");
				}
				subcategoryQuery.close();
				
				//if exists subcategory insert in place
				if(existsSubcategory){
				
					// Coordinates, counts, price and rating are concatenated, so nulls appear as
					// SQL null. GEOM is built with longitude first in SRID 4326, and
					// CHECKEDFOURSQUARE is always true.
					String sql = 
						"INSERT INTO PLACE (ID,NAME,LATITUDE,LONGITUDE,CITY,STATE,CREATIONDATE,STREET,DDD,PHONENUMBER,GEOM,SUBCATEGORYID,CATEGORYID,FOURSQUAREID,CHECKEDFOURSQUARE,DESCRIPTION,MENUURL,FACEBOOKUSERNAME,PHOTOURL,CHECKINSCOUNT,USERSCOUNT,TIPSCOUNT,COUNTLIKES,PRICE,RATING,VERIFIED,SITEURL) VALUES (" +
									" NEXTVAL('SEQ_PLACE'), ?," + foursquareLAT + "," + foursquareLNG + ", ?, ?, now(), ?, ?, ?, " + 
									"ST_SetSRID(" + "ST_MakePoint(" + foursquareLNG + "," + foursquareLAT + ")" + ", 4326)"+ "," + subcategoryid + 
									"," + categoryid + ", ?, true, ?, ?, ?, ?, " +
									foursquareCheckinsCount +","+ foursquareUsersCount + "," +
									foursquareTipCount+","+ foursquareLikesCount + "," + 
									foursquarePrice + "," + foursquareRating + "," + v + ", ?);";
					
					// The twelve bound values follow the placeholders in order: name, city, state,
					// street, DDD, phone, foursquare id, description, menu URL, facebook, photo
					// URL and site URL.
					PreparedStatement placeInsert = command.getConnection().prepareStatement(sql);
					placeInsert.setString(1, foursquareNAME.replaceAll("'", ""));
					placeInsert.setString(2, foursquareCITY.replaceAll("'", ""));
					placeInsert.setString(3, foursquareSTATE.replaceAll("'", ""));
					placeInsert.setString(4, foursquareADDRESS.replaceAll("'", ""));
					placeInsert.setString(5, foursquareDDD == null ? null : foursquareDDD.trim());
					placeInsert.setString(6, foursquareTEL == null ? null : foursquareTEL.trim());
					placeInsert.setString(7, details.getId());
					placeInsert.setString(8, description.replaceAll("'", ""));
					placeInsert.setString(9, menuurl);
					placeInsert.setString(10, facebook);
					placeInsert.setString(11, photoFoursquare == null ? null : photoFoursquare.trim());
					placeInsert.setString(12, foursquareURL);
					placeInsert.executeUpdate();
					placeInsert.close();
					
				}
				
				//CARREGANDO ID DO PLACE
				Long l = null;				
				
				// Reads the id back by foursquare id. With no subcategory no insert happened, so l
				// stays null and null is returned.
				PreparedStatement placeIdQuery = command.getConnection().prepareStatement("select id from place where foursquareid = ?;");
				placeIdQuery.setString(1, details.getId());
				ResultSet rs5 = placeIdQuery.executeQuery();
				
				while(rs5.next()){
					l = rs5.getLong("id");
				}
				placeIdQuery.close();
				
				if(l != null){
					//OPORTUNIDADES
					if(details.getSpecials() != null){
						CompleteSpecial[] specials = details.getSpecials().getItems();
						for(CompleteSpecial special: specials){
							System.out.println("ID: "+ special.getId());
							System.out.println("TYPE: "+ special.getType());
							System.out.println("MESSAGE: "+ special.getMessage());
							System.out.println("DESCRIPTION: "+ special.getDescription());
							System.out.println("UNLOCKED: "+ special.getUnlocked());
							System.out.println("ICON: "+ special.getIcon());
							System.out.println("TITLE: "+ special.getTitle());
							System.out.println("STATE: "+ special.getState());
							System.out.println("PROVIDER: "+ special.getProvider());
							System.out.println("REDEMPTION: "+ special.getRedemption());
							System.out.println("FINEPRINT: "+ special.getFinePrint());
							
							//Verificando se a oportunidade é uma dica ou check in
							if( !special.getMessage().toLowerCase().contains("chek") && !special.getMessage().toLowerCase().contains("dica") 
									&& !special.getMessage().toLowerCase().contains("/14") && !special.getMessage().toLowerCase().contains("special") 
									&& !special.getMessage().toLowerCase().contains("check") && !special.getMessage().toLowerCase().contains("20") 
									&& !special.getMessage().toLowerCase().contains("foursquare") && !special.getMessage().toLowerCase().contains("prefeito")
									&& ( special.getFinePrint() == null 
											||
											( !special.getFinePrint().toLowerCase().contains("chek") 
													&& !special.getFinePrint().toLowerCase().contains("dica")
													&& !special.getFinePrint().toLowerCase().contains("/14")
													&& !special.getFinePrint().toLowerCase().contains("special")
													&& !special.getFinePrint().toLowerCase().contains("20")
													&& !special.getFinePrint().toLowerCase().contains("check")
													&& !special.getFinePrint().toLowerCase().contains("foursquare")
													&& !special.getFinePrint().toLowerCase().contains("prefeito")
											)
									) 
							){
								
								// Reached only when the lower-cased message, and the fine print if
								// present, contain none of the listed substrings. Any match skips
								// the special.
								boolean exists2 = false;
								// Deduplicates by special id, so a special already stored for any
								// place is not inserted again.
								PreparedStatement itemQuery = command.getConnection().prepareStatement("select 1 from item where specialid = ?;");
								itemQuery.setString(1, special.getId().replaceAll("'", ""));
								ResultSet rs2 = itemQuery.executeQuery();
							
								while(rs2.next()){
									exists2 = true;
								}
								itemQuery.close();
								
								//Se não existir item inserir a oportunidade
								
								if(!exists2){
									boolean existsItemGroup = false;									
									
									// rs3 is read fully before command runs the insert below.
									// Executing again on the same Statement closes its open
									// ResultSet.
									ResultSet rs3 = command.executeQuery("select 1 from itemgroup where name = 'Oportunidade' and placeid = "+l+";");
									
									while(rs3.next()){
										existsItemGroup = true;
									}
									
									//se não tiver item group, criar o item group de oportunidade
									if(!existsItemGroup){
										// Creates the place's "Oportunidade" group once. Later
										// specials for this place find it by name and place id.
										String sql = 
												"INSERT INTO itemgroup VALUES (" +
												" NEXTVAL('seq_itemgroup'), " + "'" + "Oportunidade" + "'" + ", " + 												
												"null" + ", " + 
												"'" + "details'" + "," + 
												l + " );";
										
										command.executeUpdate(sql);
									}
									
									// The item text is the message, then three newlines and the
									// fine print when one exists.
									StringBuilder message = new StringBuilder();
									message.append(special.getMessage().replaceAll("'", ""));
									
									if(special.getFinePrint() != null){
										message.append("\n\n\n");
										message.append(special.getFinePrint().replaceAll("'", ""));
									}
									
									
									// Both subqueries depend on rows written earlier: the group id
									// from the itemgroup step and the place photo URL, with its
									// 340 segment swapped for 400.
									String sql = 
											"INSERT INTO item VALUES (" +
											" NEXTVAL('seq_item')," +
											" ( select id from itemgroup where name = 'Oportunidade' and placeid = "+l+" )" + 
											", ( select replace(photourl, '/340/', '/400/') from place where id = "+l+")" + 
											", null"+
											", ?" +//message
											", null"+
											", null"+
											", null"+
											", null"+
											", " + "true" +
											", ?" + 
											", ?" + 
											" );";
	
									PreparedStatement itemInsert = command.getConnection().prepareStatement(sql);
									itemInsert.setString(1, message.toString());
									itemInsert.setString(2, special.getMessage().replaceAll("'", ""));
									itemInsert.setString(3, special.getId().replaceAll("'", ""));
									itemInsert.executeUpdate();
									itemInsert.close();
								}
							}
						}
					}
					// Returned only after the specials step, whether or not any item was inserted.
					return l;
				}
			}
		}
		return null;
	}
	
	/**
	 * All three thresholds must hold. For example, 15 tips, 40 likes and 1000 check-ins pass,
	 * while 14 tips with any other counts fail.
	 */
	private boolean minConditionsValid(int tips, int likes, int checkins){
            return tips >= 15 && likes >= 40 && checkins >= 1000;
	}
	

	/**
	 * Lower-cases the text and returns false on the first entry of negative_words found as a
	 * substring, so a match inside a longer word also counts. Entries ending in a space need a
	 * following space. Empty text is positive.
	 */
	private boolean isPositive(String textOpinion){
		boolean positive = true;
		
		for(String word : negative_words){
			if(textOpinion.toLowerCase().contains(word)){
				positive = false;
				return positive;
			}
		}
		
		return positive;
	}
}
