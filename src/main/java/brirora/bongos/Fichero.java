/*
 * Holds a recording as a Serializable object with a note total and two lists, recorded times and
 * instrument values, and saves it through a dialog. showSaveDialog asks for a name prefilled with
 * the current date and time. On Ok it serializes the whole object into a private app file.
 */
package brirora.bongos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Fichero implements Serializable {
	/**
	 * Java serialization compares this id when reading a saved file, so changing it makes earlier
	 * saved files unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public int notastotales = 0;
	ArrayList<Long> tiempos_grabados = new ArrayList<Long>();
	ArrayList<Integer> instrumentos = new ArrayList<Integer>();

	public void clearRecordings() {
		tiempos_grabados.clear();
		instrumentos.clear();
	}

	@SuppressLint("SimpleDateFormat")
	public Boolean showSaveDialog(final Context context) {
		androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(
				context);

		alert.setTitle(R.string.save_title);
		alert.setMessage(R.string.save_message);

		// Set an EditText view to get user input
		final EditText input = new EditText(context);
		// generar fecha y hora en formato yyyyMMdd_HHmmss
		Date today = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		input.setText(dateFormat.format(today));
		input.setGravity(Gravity.CENTER);
		input.setSelectAllOnFocus(true);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The typed name gets the .bts suffix, and a file that already has that name is
				// overwritten.
				String nombre = input.getText().toString() + ".bts";
				try (FileOutputStream ficherosalida = context.openFileOutput(
							nombre, Context.MODE_PRIVATE);
						ObjectOutputStream bos = new ObjectOutputStream(ficherosalida)) {
					bos.writeObject(Fichero.this);
					bos.close();
					Toast.makeText(context, R.string.saved,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(context, R.string.save_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
		// Returns true as soon as the dialog is shown, before the user picks a button or anything
		// is written.
		return true;
	}
}
