/*
 * Maps a native library's exported functions by name for JNA calls; loaded with Unicode options,
 * String arguments pass as wide strings. The calls fall into QR, file, printer and parameter
 * groups, with QR targets picked by integer id or by name.
 */
package uz.fido.iabsclientws.jna.print;

import com.sun.jna.Library;

public interface InpFidoPrint extends Library {

    int f_create_qr(int qrId, int v, String p);

    int f_create_qr_by_name(String qrName, int v, String p);

    int f_get_version_qr(int qrId);

    int f_get_version_qr_by_name(String qrName);

    int f_put_data_qr(int qrId, String k, String v);

    String f_get_file_path();

    int f_action_qr(int qrId);

    void f_close_qr();

    int f_get_file_version(int fileId, int chn, int fileType, int createVersion);

    /**
     * By default JNA carries boolean as a 32-bit native int.
     */
    boolean f_create_file(int fileId, int version, String filePath, int from, int to);

    /**
     * JNA maps a Java char to native wchar_t, which is 16 bits on Windows.
     */
    void f_put_byte(char b);

    void f_put_buffer(String b);

    void f_close_file();

    void f_content_changed(int fileId, int fileType, String file, String title, int x, int y, int width, int height);

    boolean f_select_file(int fileId, int fileType, String file, int x, int y);

    boolean f_add_item(String item, String text);

    void f_make_default_print(String printer, boolean normal);

    /**
     * Both the argument and the return are booleans, each carried as a native int.
     */
    boolean f_execute_cmd(boolean result);

    void f_open_file();

    String f_get_working_folder();

    String f_get_fileSaveas();

    int f_init_printer(String printer, String typeFile);

    int f_print(String data);

    void f_close_printer();

    void f_set_params(int index, int data2, String data3);

    String f_get_params(int index);
}
