package org.tortador.parser.deploy;

import com.elrodex.jso.minifier.js.JsMerger;
import com.elrodex.jso.minifier.js.JsMinMinifier;
import com.elrodex.jso.minifier.js.JsMinifier;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.tortador.parser.deploy.template.AbstractTemplate;
import org.tortador.parser.deploy.template.Template;
import org.tortador.util.Collector;

/**
 * SourceMerger for the packed client framework: the manifest (Deployer.CONFIG_FILE_PATH) and the
 * files it lists are entries of one zip file instead of files under a folder.
 */
public class ZipPackage {
	private String zipPath;
	private boolean isMinify;

	/** entry name -> ZipClass */
	private Map entries;

	private ManifestDescriptor manifestDescriptor;

	/**
	 * Reads the zip at once, so a bad path fails here rather than at the first write.
	 */
	public ZipPackage(String zipPath, boolean minify) {
		this.zipPath = zipPath;
		this.isMinify = minify;
		init();
	}

	/**
	 * Lists the zip's entries and reads the manifest once, in the constructor; a missing zip or
	 * manifest fails construction with DeployException.
	 */
	private void init() {
		entries = new HashMap();
		ZipFile zip = null;
		try {
			// The zip is closed once listing ends; each ZipClass is handed the path and entry to
			// read the contents later.
			zip = new ZipFile(zipPath);
			Enumeration e = zip.entries();
			ZipEntry entry = null;
			while (e.hasMoreElements()) {
				entry = (ZipEntry)e.nextElement();
				// Keys are the full entry names, e.g. "js/a.js", matched exactly against the
				// manifest's paths.
				entries.put(entry.getName(), new ZipClass(zipPath, entry));
			}
		} catch (IOException e) {
			throw new DeployException(e);
		} finally {
			Collector.release(zip);
		}
		// Runs after the zip is closed, reading the manifest through the entry map.
		manifestDescriptor = ManifestDescriptor.getManifestDescriptor(
			new ByteArrayInputStream(getContents(Deployer.CONFIG_FILE_PATH)));
	}

	/**
	 * The whole entry; an entry the zip lacks is reported like a missing source file.
	 */
	private byte[] getContents(String fileName) {
		// Exact, case-sensitive lookup: a manifest path with a leading "/" or backslashes misses.
		// A null name also misses and throws below.
		ZipClass zipClass = (ZipClass)entries.get(fileName);
		if (zipClass == null) {
			// The message is zip path, "!", entry name, e.g. "cf.zip!js/a.js".
			throw new DeployException(new FileNotFoundException(zipPath + "!" + fileName));
		}
		try {
			return zipClass.getContents();
		} catch (IOException e) {
			throw new DeployException(e);
		}
	}

	public void writeCommon(String target, boolean append) {
		write(manifestDescriptor.getCommonClassNames(), target, append);
	}

	public void writeProtocol(
		String[] protocolNames,
		String target,
		boolean append) {
		write(getProtocolClassNames(protocolNames), target, append);
	}

	/**
	 * Joins the file lists of the named protocols in the order given; unknown or empty names add
	 * nothing.
	 */
	private String[] getProtocolClassNames(String[] protocolNames) {
		String[] protocol = null;
		List protocolList = new ArrayList();
		// A null protocolNames array throws NullPointerException.
		for (int i = 0; i < protocolNames.length; i++) {
			protocol = manifestDescriptor.getProtocolClassNames(protocolNames[i]);
			if (protocol == null || protocol.length == 0) {
				continue;
			}
			for (int j = 0; j < protocol.length; j++) {
				// Files shared by several protocols are added once per protocol, so they are
				// written that many times.
				protocolList.add(protocol[j]);
			}
		}
		return (String[])protocolList.toArray(new String[0]);
	}

	public void writeUiPlatform(
		String uiPlatformName,
		String target,
		boolean append) {
		write(manifestDescriptor.getUiPlatformClassNames(uiPlatformName), target, append);
	}

	public void writeImage(String target) {
		// Turns any run of backslashes or slashes into one slash, as SourceMerger does.
		String tmp = target.replaceAll("([\\\\]+)|([/]+)", "/");
		// No images means nothing is written and no directory is made.
		String[] images = manifestDescriptor.getImages();
		if (images == null || images.length == 0) {
			return;
		}
		for (int i = 0; i < images.length; i++) {
			// Each image keeps its folders under target, e.g. "img/x.gif" goes to
			// target/img/x.gif.
			write(images[i], tmp + "/" + images[i]);
		}
	}

	public void writeGlobal(String target, GlobalLibDeployer libDeployer) {
		String[] globals = manifestDescriptor.getGlobalClassNames();
		int len = globals.length;
		for (int i = 0; i < len; i++) {
			// target is joined as given, without the slash cleanup writeImage does.
			write(globals[i], target + "/" + globals[i], libDeployer);
		}
	}

	/**
	 * Copies one text entry line by line as UTF-8, skips any leading BOM, and passes each line
	 * through the deployer's replacement. The target must contain a "/".
	 */
	private void write(String fileName, String target, GlobalLibDeployer libDeployer) {
		if (fileName == null) {
			return;
		}
		// A target with no "/" makes lastIndexOf -1 and substring throws.
		String targetDir = target.substring(0, target.lastIndexOf("/"));
		File tmp = new File(targetDir);
		if (!tmp.exists()) {
			// A failed mkdirs is not checked; opening the file below then fails instead.
			tmp.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		InputStreamReader isr = null;
		OutputStreamWriter osw = null;
		BufferedReader br = null;
		PrintWriter pw = null;
		try {
			byte[] b = getContents(fileName);
			// The returned count is used as the start offset, so that many leading bytes are left
			// out of the copy.
			int i = BOMChecker.checkBom(new ByteArrayInputStream(b));
			in = new ByteArrayInputStream(b, i, b.length - i);
			out = new FileOutputStream(target);

			isr = new InputStreamReader(in, "utf-8");
			osw = new OutputStreamWriter(out, "utf-8");
			br = new BufferedReader(isr);
			pw = new PrintWriter(osw);

			String line = null;
			// readLine drops the line endings and println writes the platform separator, so CRLF
			// sources can change.
			while ((line = br.readLine()) != null) {
				line = libDeployer.replaceLibEscape(line);
				pw.println(line);
			}
			pw.flush();
			osw.flush();
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DeployException(e);
		} finally {
			// Wrappers and their streams are all released; closing one twice is harmless and
			// errors are ignored.
			Collector.release(br);
			Collector.release(pw);
			Collector.release(isr);
			Collector.release(osw);
			Collector.release(in);
			Collector.release(out);
		}
	}

	/**
	 * Copies the entry's raw bytes with no BOM handling. The parent directory is taken from the
	 * last "/" in target.
	 */
	private void write(String fileName, String target) {
		// Same rule as above: a target with no "/" throws here.
		String tmpTarget = target.substring(0, target.lastIndexOf("/"));
		File tmp = new File(tmpTarget);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		FileOutputStream out = null;
		try {
			byte[] b = getContents(fileName);
			out = new FileOutputStream(target);
			// Bytes as stored, so images and other binary entries stay byte-exact.
			out.write(b);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DeployException(e);
		} finally {
			Collector.release(out);
		}
	}

	public Template createTemplate(String id) {
		// An id the manifest does not know leads to a DeployException from getContents once the
		// path is null.
		String path = manifestDescriptor.getTemplate(id);
		return AbstractTemplate.getTemplate(new ByteArrayInputStream(getContents(path)));
	}

	/**
	 * Every entry goes through the same minifier into one output in array order. A null or empty
	 * list writes nothing and does not create the target.
	 */
	private void write(String[] fileNames, String target, boolean append) {
		if (fileNames == null || fileNames.length == 0) {
			return;
		}
		OutputStream out = null;
		JsMinifier m = null;
		// One minifier serves every file of this call; each call makes its own.
		if (isMinify) {
			m = new JsMinMinifier();
		} else {
			m = new JsMerger();
		}
		try {
			// With append true, the output is added to an existing target, so several modules can
			// share one file.
			out = new FileOutputStream(target, append);
			for (int i = 0; i < fileNames.length; i++) {
				byte[] b = getContents(fileNames[i]);
				// Each file's own BOM is skipped, so none ends up in the middle of the merged
				// output.
				int ii = BOMChecker.checkBom(new ByteArrayInputStream(b));
				m.minify(new ByteArrayInputStream(b, ii, b.length - ii), out);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DeployException(e);
		} finally {
			// When a file fails, the target keeps whatever was written before it.
			Collector.release(out);
		}
	}
}
