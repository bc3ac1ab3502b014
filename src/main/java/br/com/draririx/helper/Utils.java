/*
 * Static helpers covering blank-string checks, pt-BR currency formatting, date-string conversion,
 * device and connectivity queries, CPF check-digit validation and relative-time labels. Most
 * methods are static and independent of each other. The exception is the view-teardown pair:
 * UnbindDrawables sends a view through a background AsyncTask to this instance's Handler, which
 * clears the view's drawable callback and its children recursively. The two getDateDifference
 * overloads chain: the String form parses a UTC timestamp and delegates to the Date form.
 */
package br.com.draririx.helper;

import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Delegates to the String overload with the widget's current text, so EditText and TextView
     * follow the same blank rules.
     */
    public static boolean StringIsNullOrEmpty(EditText editText) {
        return StringIsNullOrEmpty(editText.getText().toString());
    }

    public static boolean StringIsNullOrEmpty(TextView textView) {
        return StringIsNullOrEmpty(textView.getText().toString());
    }

    /**
     * Returns true for null and for strings that trim to nothing, since trim drops every char up
     * to U+0020. Via StringIsNullOrWhiteSpace it also returns true for strings made only of other
     * Character.isWhitespace chars such as U+2028, which trim keeps.
     */
    public static boolean StringIsNullOrEmpty(String value) {
        if (value == null || value == "" || value.trim().length() == 0)
            return true;
        return StringIsNullOrWhiteSpace(value);
    }

    /**
     * Counts whitespace chars and returns true only when that count reaches the string length, so
     * one non-blank char gives false. An empty string never enters the loop and also gives false,
     * and null throws.
     */
    public static boolean StringIsNullOrWhiteSpace(String value) {
        int valueLength = value.length();
        int valueWhite = 0;
        boolean result = false;

        for (int i = 0; i < valueLength; i++) {
            if (Character.isWhitespace(value.charAt(i)))
                if (++valueWhite == valueLength) {
                    result = true;
                    break;
                }
        }

        return result;
    }

    /**
     * Uses pt-BR symbols, with dot grouping, a comma decimal separator and always two decimals:
     * 1234.5 becomes 1.234,50 and 0.004 becomes 0,00, rounded by DecimalFormat's default half-even
     * mode.
     */
    public static String DoubleFormatForCurrency(double value) {
        DecimalFormatSymbols REAL = new DecimalFormatSymbols(new Locale("pt", "BR"));
        DecimalFormat format = new DecimalFormat("###,##0.00", REAL);

        return format.format(value);
    }

    public static boolean CheckGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns false both when there is no active network (null info) and when the active one is
     * neither connected nor connecting.
     */
    public static boolean CheckInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }

        return false;
    }

    /**
     * Formats the current time with the given pattern in the default locale and time zone;
     * SimpleDateFormat accepts the Long millis as a Number.
     */
    public static String CurrentDate(String format) {
        return new SimpleDateFormat(format).format(System.currentTimeMillis()).toString();
    }

    /**
     * Converts dd/MM/yyyy to yyyy-MM-dd when toDataBase is true (splitting on '/'), and the
     * reverse when it is false (splitting on '-'). Any text after the first space is kept as the
     * time, so dd/MM/yyyy HH:mm becomes yyyy-MM-dd HH:mm. Input with fewer than three fields makes
     * nextToken throw.
     */
    public static String DateFormat(String date, boolean withTime, boolean toDataBase) {
        String time = "", result = "";
        StringTokenizer stringTokenizer = new StringTokenizer(date, toDataBase ? "/" : "-");

        if (toDataBase) {
            String day = stringTokenizer.nextToken();
            String month = stringTokenizer.nextToken();
            String year = stringTokenizer.nextToken();

            // With time, the input must contain a space; without one, indexOf gives -1,
            // substring(0, -1) throws, and the exception reaches the caller.
            if (withTime) {
                time = date.substring(date.indexOf(" ") + 1);
                year = year.substring(0, year.indexOf(" "));
                result = year + "-" + month.trim() + "-" + day.trim() + " " + time.trim();
            } else {
                // Without a space, substring(0, -1) throws and the catch falls back to the trimmed
                // token, so date-only input works; if a time is present it is dropped.
                try {
                    year = year.substring(0, year.indexOf(" "));
                    result = year + "-" + month.trim() + "-" + day.trim();
                } catch (Exception e) {
                    result = year.trim() + "-" + month.trim() + "-" + day.trim();
                }
            }
        } else {
            String year = stringTokenizer.nextToken();
            String month = stringTokenizer.nextToken();
            String day = stringTokenizer.nextToken();

            if (withTime) {
                time = date.substring(date.indexOf(" ") + 1);
                day = day.substring(0, day.indexOf(" "));
                result = day + "/" + month.trim() + "/" + year.trim() + " " + time.trim();
            } else {

                // Same fallback as the other direction: a missing space throws, and the trimmed
                // day is used instead.
                try {
                    day = day.substring(0, day.indexOf(" "));
                    result = day + "/" + month.trim() + "/" + year.trim();
                } catch (Exception e) {
                    result = day.trim() + "/" + month.trim() + "/" + year.trim();
                }
            }
        }

        return result;
    }

    /**
     * Returns the telephony device ID, or the Wi-Fi MAC address from the current connection info
     * when that ID is null or blank.
     */
    public static String CheckImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (StringIsNullOrEmpty(imei)) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiMan.getConnectionInfo();
            imei = wInfo.getMacAddress();
        }

        return imei;
    }

    /**
     * Unlike its neighbours this is an instance method; it compares without regard to case, throws
     * if value is null and returns false if valueCompared is null.
     */
    public boolean CompareTo(String value, String valueCompared) {
        return value.equalsIgnoreCase(valueCompared);
    }

    /**
     * Reads the named column from the cursor's current row, so the cursor must already be
     * positioned on a row.
     */
    public static String CursorColumn(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * Both calls only request a collection; System.gc goes to the same Runtime, so the second call
     * repeats the request.
     */
    public static void GarbageCollector() {
        System.gc();
        java.lang.Runtime.getRuntime().gc();
    }

    /**
     * matches() requires the whole value to fit the pattern rather than a substring; the pattern
     * is compiled again on every call.
     */
    public static boolean Regex(String format, String value) {
        return Pattern.compile(format).matcher(value).matches();
    }

    /**
     * An interruption is printed and swallowed, so the caller returns early without any exception.
     */
    public static void Sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on a literal delimiter, not a regex, and keeps empty fields: Split("a;;b", ";")
     * returns a, an empty field and b, and "a;" returns a and an empty last field. delim must be
     * non-empty, because an empty one never shortens splitLine.
     */
    public static String[] Split(String line, String delim) {
        int i = 0;

        String splitLine = line;

        // The first pass counts non-overlapping delimiter occurrences, so the array is sized at
        // count + 1.
        while (splitLine.contains(delim)) {
            splitLine = splitLine.substring(splitLine.indexOf(delim) + delim.length());
            i++;
        }

        String[] tokens = new String[i + 1];

        String tempToken = "";
        String lineToModified = "";

        // The second pass cuts the leading field off line once per counted delimiter.
        for (int j = 0; j < i; j++) {
            tempToken = line.substring(0, line.indexOf(delim));

            tokens[j] = tempToken;

            lineToModified = line.substring(line.indexOf(delim) + delim.length());

            line = lineToModified;
        }

        // o campo depois do último delimitador
        tokens[i] = line;

        return tokens;
    }

    /**
     * Built with the no-arg Handler constructor, so messages run on the Looper of the thread that
     * creates this Utils instance. That thread must have a Looper, normally the UI thread, where
     * views may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 0 carries in obj a View sent by Unbind.
            switch (msg.what) {
                case 0:
                    View view = (View) msg.obj;
                    if (view.getBackground() != null) {
                        view.getBackground().setCallback(null);
                    }
                    // Each child goes to UnbindDrawables, which queues it as its own message, so
                    // removeAllViews below runs before the children are cleared; each child stays
                    // reachable through its message.
                    if (view instanceof ViewGroup) {
                        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                            try {
                                UnbindDrawables(((ViewGroup) view).getChildAt(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            ((ViewGroup) view).removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Starts one Unbind task per view; AsyncTask.execute is meant to be called from the UI thread.
     */
    public void UnbindDrawables(View view) {
        new Unbind().execute(view);
    }

    /**
     * Does no view work on the worker thread; it only passes the view back to the handler's
     * thread.
     */
    private class Unbind extends AsyncTask<View, Void, Void> {

        @Override
        protected Void doInBackground(View... params) {

            Message msg = new Message();
            msg.what = 0;
            // msg.what was just set to 0, so this reads params[0], the single view given to
            // execute.
            msg.obj = params[msg.what];

            handler.sendMessage(msg);

            return null;
        }

    }

    /**
     * Checks a Brazilian CPF. After '.' and '-' are removed, the input must be 11 chars and not
     * one repeated digit. Both check digits are then recomputed and the rebuilt number is compared
     * with the input. Null input throws.
     */
    public static boolean isCPF(String cpfNum) {
        boolean result = false;
        cpfNum = cpfNum.replace(".", "");
        cpfNum = cpfNum.replace("-", "");

        if (!(cpfNum.equals("00000000000")) && !(cpfNum.equals("11111111111")) &&
                !(cpfNum.equals("22222222222")) && !(cpfNum.equals("33333333333")) &&
                !(cpfNum.equals("44444444444")) && !(cpfNum.equals("55555555555")) &&
                !(cpfNum.equals("66666666666")) && !(cpfNum.equals("77777777777")) &&
                !(cpfNum.equals("88888888888")) && !(cpfNum.equals("99999999999")) &&
                (cpfNum.length() == 11)) {
            String num = null, dig10, dig11, stringNum;
            int sum, peso, digit;

            try {

                if (cpfNum.length() != 11) {
                    return false;
                }

                for (int i = 0; i <= 9; i++) {
                    stringNum = "" + i + i + i + i + i + i + i + i + i;
                    if (cpfNum.equals(stringNum)) {
                        return false;
                    }
                }

                sum = 0;
                peso = 10;
                num = cpfNum.substring(0, 9);

                // For the first check digit, weights run from 10 down to 2 over the first nine
                // digits: a weighted sum of 162 leaves remainder 8, which gives 11 - 8 = 3.
                for (int i = 0; i < 9; i++) {
                    digit = Integer.parseInt(num.substring(i, i + 1));
                    sum = sum + (digit * peso--);
                }

                digit = 11 - (sum % 11);

                // Remainders 0 and 1 give 11 and 10, and both map to 0.
                if ((digit == 10) || (digit == 11)) {
                    dig10 = "0";
                } else {
                    dig10 = Integer.toString(digit);
                }

                num = num + dig10;

                sum = 0;
                peso = 11;

                // The second check digit uses weights 11 down to 2 over the nine digits plus the
                // first check digit.
                for (int i = 0; i < 10; i++) {
                    digit = Integer.parseInt(num.substring(i, i + 1));
                    sum = sum + (digit * peso--);
                }

                digit = 11 - (sum % 11);

                if ((digit == 10) || (digit == 11)) {
                    dig11 = "0";
                } else {
                    dig11 = Integer.toString(digit);
                }

                num = num + dig11;
            } catch (Exception e) {
            }

            // If a non-digit made parseInt throw, num holds fewer than 11 chars, so the comparison
            // fails and the result is false.
            result = cpfNum.equalsIgnoreCase(num);
        }

        return result;
    }

    /**
     * Parses a UTC timestamp with milliseconds and literal T and Z, then formats it with the given
     * pattern in the default time zone. On any parse or pattern error the input string is returned
     * unchanged.
     */
    public static String getDateFormatted(String date, String format) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateFormatted = simpleDateFormat.parse(date);
            SimpleDateFormat simpleDate = new SimpleDateFormat(format);
            date = simpleDate.format(dateFormatted);
        } catch (Exception e) {
        }
        return date;

    }

    /**
     * Uses the same UTC pattern as getDateFormatted but returns an empty string when parsing
     * fails.
     */
    public static String getDateDifference(String thenDate) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date formattedThenDate = simpleDateFormat.parse(thenDate);
            return getDateDifference(formattedThenDate);

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getTimeInMillis is absolute, so the calendars' time zones do not affect diff. A month counts
     * as 28 days and a year as 336 days: 30 to 335 days give months, and 336 days give 1 ano.
     */
    public static String getDateDifference(Date thenDate) {
        // Get msec from each, and subtract.
        Calendar cal0 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar cal1 = Calendar.getInstance();
        cal0.setTime(new Date());
        cal1.setTime(thenDate);
        long i0 = cal0.getTimeInMillis();
        long i1 = cal1.getTimeInMillis();
        long diff = i0 - i1;
        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);
        long diffMonth = diff / (28L * 24 * 60 * 60 * 1000);
        long diffYear = diff / (12L * 28 * 24 * 60 * 60 * 1000);

        // A future thenDate makes diff negative, which also lands in this branch.
        if (diffSeconds < 60) {
            return "Agora";
        } else if (diffMinutes < 60) {
            if (diffMinutes == 1)
                return "há " + diffMinutes + " minuto";
            else
                return "há " + diffMinutes + " minutos";
        } else if (diffHours < 24) {
            if (diffHours == 1)
                return "há " + diffHours + " hora";
            else
                return "há " + diffHours + " horas";
        } else if (diffDays < 30) {
            // Days 28 and 29 still fall in this branch, so the month branch starts at 30 days with
            // diffMonth 1.
            if (diffDays == 1)
                return "há " + diffDays + " dia";
            else
                return "há " + diffDays + " dias";
        } else if (diffMonth < 12) {
            if (diffMonth == 1)
                return "há " + diffMonth + " mês";
            else
                return "há " + diffMonth + " meses";
        } else if (diffMonth >= 12) {
            if (diffYear == 1)
                return "há " + diffYear + " ano";
            else
                return "há " + diffYear + " anos";
        } else {
            return "";
        }
    }

}
