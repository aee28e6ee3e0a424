/*
 * Reads a local Word template into memory and tries out string helpers for building a delimited
 * list of field names. main only calls getTemplate, which loads the whole file into a byte stream
 * through a 1 KB buffer and returns an empty string. myReplace and getArrayIds stand on their own.
 */
package uz.fido.iabsclientws.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TemplateTest {

    public static void main(String[] args) throws IOException {
        getTemplate();
    }

    private static String getTemplate() throws IOException {

        File file = new File("C:\\Users\\User\\Desktop\\PRINTER-REQ\\new\\templ\\kirim-order.doc");

        InputStream is = new FileInputStream(file);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        byte[] bytebuffer = new byte[1024];
        // read returns how many bytes it filled, which can be under 1024 on the last chunk, so
        // only that many are written; -1 marks the end of the file.
        int bits = is.read(bytebuffer);
        while (bits != -1) {
            dos.write(bytebuffer, 0, bits);
            bits = is.read(bytebuffer);
        }

        dos.close();
        baos.close();
        is.close();


        return "";
    }


    /**
     * Replaces every occurrence by searching again from the start after each edit, so text
     * produced by one replacement is searched too. Example: myReplace("a*b*", "*", "") first gives
     * "ab*", then "ab".
     */
    public static String myReplace(String orig, String search, String replace) {

        StringBuffer buf = new StringBuffer(orig);

        int start = -1;


        while ((start = buf.toString().indexOf(search)) != -1) {
            buf.replace(start, (start + search.length()), replace);
        }

        return buf.toString();
    }


    private static void getArrayIds() {
        String arrayIds = "";
        String address = "";
        String delim = "~#.";


        String[] addresses = {"oper_name", "filial_name", "client_name", "bank_name",
                "acc", "sum_dep", "book_serial", "book_number", "pass_ser", "pass_num", "pass_reg",
                "pass_date", "currency_name", "pers_acc", "local_name", "sum_oper_str", "sum_percent",
                "dep_id_char", "oper_date", "sum_oper"};

        for (int i = 0; i < 20; i++) {
            // Each name has any '*' removed and is followed by the three-character delimiter, e.g.
            // "oper_name~#.filial_name~#." after two passes.
            arrayIds = arrayIds + myReplace(addresses[i], "*", "") + delim;
        }

        // Drops the delimiter left after the last name so the string ends with that name.
        arrayIds = arrayIds.substring(0, (arrayIds.length() - delim.length()));

        String[] split = arrayIds.split(delim);

        System.out.println(split);
    }

}
