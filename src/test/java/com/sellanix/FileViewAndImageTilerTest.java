/*
 * Two Robolectric tests. One walks the FileView file browser by clicking its list rows: rows 0 and
 * 1 are always the go-to-root and up-one entries, a folder row opens that folder, and an image row
 * opens an ImageDialog. The other writes a 250x150 PNG, tiles it with GMImageTiler at 100x100, and
 * checks the generated table and the size of each tile file.
 */
package com.sellanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellanix.youtube.ImageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The file browser FileView and the image tiler GMImageTiler. */
@RunWith(RobolectricTestRunner.class)
public class FileViewAndImageTilerTest {

	@Test
	public void fileBrowserListsTheDataFolderOpensFoldersAndShowsAnImage() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File covers = new File(files, "covers");
		covers.mkdirs();
		File image = png(new File(covers, "cover.png"), 30, 20);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileView.class);
		FileView browser = Robolectric.buildActivity(FileView.class, intent).setup().get();
		ListView list = browser.getListView();
		assertEquals(browser.getString(R.string.goto_root), path(list, 0));
		assertEquals(browser.getString(R.string.up_one), path(list, 1));
		int filesRow = row(list, files.getPath());
		// The count is the entries of the files folder's parent plus the two fixed rows, so the
		// browser opens on that parent folder.
		assertEquals(files.getParentFile().listFiles().length + 2, list.getAdapter().getCount());

		click(list, filesRow);
		click(list, row(list, covers.getPath()));
		click(list, row(list, image.getPath()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's ImageView holds the decoded file, and its 30-pixel width shows that the
		// file was decoded at its own size.
		assertTrue(dialog instanceof ImageDialog && dialog.isShowing());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iview)).getDrawable();
		assertEquals(30, shown.getBitmap().getWidth());

		click(list, 1); // up one: the folder holding the image
		row(list, image.getPath());
		click(list, 1); // and each "up" one folder higher
		row(list, covers.getPath());
		click(list, 1);
		// After the ups, the parent listing is back with the files folder on the same row as at
		// the start.
		assertEquals(filesRow, row(list, files.getPath()));
		click(list, 1); // the data folder is the top: "up" goes no higher
		assertEquals(filesRow, row(list, files.getPath()));
		click(list, filesRow);
		click(list, row(list, covers.getPath()));
		click(list, 0); // back to the data folder, the top again
		click(list, 1);
		assertEquals(filesRow, row(list, files.getPath()));
	}

	@Test
	public void tilerCutsAnImageIntoTilesAndATableOfThem() throws Exception {
		File image = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.png"), 250, 150);
		GMImageTiler tiler = new GMImageTiler(image.getPath(), 100, 100);
		File tiles = new File(image.getParentFile(), "page.png_tiles");
		String html = tiler.generateTileHTML("<body>TILES</body>", "TILES");
		// 250/100 rounds up to 3 columns and 150/100 to 2 rows. That gives 2 <tr> and 6 <td>, each
		// counted as the split pieces minus one.
		assertEquals(2, html.split("<tr>").length - 1);
		assertEquals(6, html.split("<td>").length - 1);
		for (int r = 0; r < 2; r++) {
			for (int c = 0; c < 3; c++) {
				// Tile names carry row and column from 0, and the table refers to them under the
				// "<image name>_tiles" folder next to the image.
				String name = "tile_r_" + r + "_c_" + c + ".jpg";
				assertTrue(html.contains("page.png_tiles/" + name));
				BufferedImage tile = ImageIO.read(new File(tiles, name));
				// the tiles cover the whole image: the last row and column are cut at its edge
				assertEquals(name, c == 2 ? 50 : 100, tile.getWidth());
				assertEquals(name, r == 1 ? 50 : 100, tile.getHeight());
			}
		}
	}

	// ---- helpers

	/** A PNG file of this size. */
	private static File png(File f, int width, int height) throws Exception {
		// A blank RGB image. Only its width and height matter to these tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static String path(ListView list, int pos) {
		return ((FileItem) list.getAdapter().getItem(pos)).path;
	}

	/**
	 * Throws instead of returning -1, so a missing row fails the test at once with the path that
	 * was looked for.
	 */
	private static int row(ListView list, String path) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (path.equals(path(list, i))) {
				return i;
			}
		}
		throw new AssertionError(path + " not listed");
	}

	private static void click(ListView list, int pos) {
		ListAdapter adapter = list.getAdapter();
		// The row's view comes from the adapter and is passed to performItemClick, so the list's
		// item click handling runs as it would for a touch.
		list.performItemClick(adapter.getView(pos, null, list), pos, adapter.getItemId(pos));
	}
}
