/*
 * Runs one place lookup through GooglePlacesAPI for a fixed latitude/longitude pair and two fixed
 * search strings, then prints the returned place's details and saves its icon and photos as .jpg
 * files. The sequence is: construct the API object, call execute, then check hasResult before
 * reading anything through getPlace. If there is no result, the collected errors are printed
 * instead. The elapsed wall-clock time of the whole run is printed at the end.
 */
package br.com.draririx.google;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RunTest {


    public static void main(String args[]){

        // The start timestamp is taken before the API object is built, so the measured time covers
        // construction, the lookup, all printing and all file writes.
        long startTime = System.currentTimeMillis();

        GooglePlacesAPI api = new GooglePlacesAPI(-23.561802,-46.666227,"Rua Haddock Lobo","Paris 6");

        // main reads hasResult and getPlace right after this call returns, so the lookup must be
        // finished by then.
        api.execute();

        // getPlace is only dereferenced inside this branch, after hasResult confirms there is a
        // place to read.
        if(api.hasResult()) {

            String numeroTelefoneFormatado = api.getPlace().getFormattedPhoneNumber();

            // Phone and website are printed only when not null, while latitude, longitude and the
            // Google ID are printed unconditionally.
            if(numeroTelefoneFormatado != null) {
                System.out.println("Telefone: " + numeroTelefoneFormatado);
            }

            double latitude = api.getPlace().getLatitude();
            System.out.println("Latitude: "+latitude);

            double longitude = api.getPlace().getLongitude();
            System.out.println("Longitude: "+longitude);

            double ratingGoogle = api.getPlace().getRating();

            // A rating of 0 or below is not printed, so a zero rating is treated the same as a
            // missing one.
            if(ratingGoogle > 0) {
                System.out.println("Rating: " + ratingGoogle);
            }

            String googleID = api.getPlace().getGoogleID();
            System.out.println("GoogleID: "+googleID);

            String website = api.getPlace().getWebsite();

            if(website != null) {
                System.out.println("Site: "+website);
            }

            // The icon arrives as in-memory bytes, and a null value skips the file write entirely.
            ByteArrayOutputStream os = api.getPlace().getPhotoIcon();

            if(os != null) {

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File("C:/Users/usuario/Desktop/images/icon.jpg"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    os.writeTo(fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            for(Review review: api.getPlace().getReviews()) {
                String name = review.getAuthorName();
                System.out.println("Nome do usuário: "+name);

                String status = review.getReviewSTATUS();
                System.out.println("Status da Opinião: "+status);

                String textoOpiniao = review.getTextReview();
                System.out.println("Opinião: "+textoOpiniao);

                String timeOpiniao = review.getTime();
                System.out.println("Time opinião: "+timeOpiniao);
            }

            // The counter is pre-incremented when each name is built, so the first photo becomes
            // photo1.jpg, the second photo2.jpg, and so on.
            int i = 0;
            for(ByteArrayOutputStream photo: api.getPlace().getPhotos()){

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File("C:/Users/usuario/Desktop/images/photo"+(++i)+".jpg"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    photo.writeTo(fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        } else if(api.getErros().size() > 0){
            // Reached only when there is no result and the error list is non-empty; if both are
            // empty, only the elapsed time is printed.
            System.out.println("OCORREU UM ERRO");
            for (Exception ex : api.getErros()){
                ex.printStackTrace();
            }
        }

        long endTime = System.currentTimeMillis();

        // For example, a start of 1000 and an end of 3500 prints "Time 2500 milliseconds".
        System.out.println("Time " + (endTime - startTime) + " milliseconds");



    }
}
