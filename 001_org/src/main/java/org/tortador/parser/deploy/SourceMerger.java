/*
 * Builds deployment output from a source directory by following its manifest. The constructor
 * loads sourceDir/META-INF/MANIFEST.xml into a ManifestDescriptor, and every later call resolves
 * the manifest's relative paths against sourceDir. Script groups (common, protocol, UI platform)
 * are concatenated into one target through a JsMinifier chosen by isMinify. Images are copied byte
 * for byte, and global files are rewritten line by line through a GlobalLibDeployer. The compare
 * methods let a caller skip a write when no listed source is missing or newer than a given
 * timestamp.
 */
package org.tortador.parser.deploy;

import com.elrodex.jso.minifier.js.JsMerger;
import com.elrodex.jso.minifier.js.JsMinMinifier;
import com.elrodex.jso.minifier.js.JsMinifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.tortador.parser.deploy.template.AbstractTemplate;
import org.tortador.parser.deploy.template.Template;
import org.tortador.util.Collector;

public class SourceMerger {
	private String sourceDir;
	/**
	 * true selects JsMinMinifier for the grouped script writes and false selects JsMerger; it has
	 * no effect on image or global copies.
	 */
	private boolean isMinify;

	private ManifestDescriptor manifestDescriptor;

	public SourceMerger(String sourceDir, boolean isMinify) {
		this.sourceDir = sourceDir;
		this.isMinify = isMinify;
		init();
	}

	/**
	 * Runs from the constructor, so a missing manifest makes construction fail with
	 * DeployException.
	 */
	private void init() {
		File file = new File(sourceDir, "META-INF/MANIFEST.xml");
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			manifestDescriptor = ManifestDescriptor.getManifestDescriptor(in);
		} catch (FileNotFoundException e) {
			throw new DeployException(e);
		} finally {
			Collector.release(in);
		}
	}

	/**
	 * With append true, the group is added after whatever the target already holds, so several
	 * groups can be written into one file in sequence.
	 */
	public void writeCommon(String target, boolean append) {
		write(manifestDescriptor.getCommonClassNames(), target, append);
	}

	/**
	 * lastModify is compared with File.lastModified, so it is in milliseconds since the epoch; the
	 * loop stops at the first missing or newer file, and an empty common list gives false.
	 */
	public boolean compareCommon(long lastModify) {
		String[] commons = manifestDescriptor.getCommonClassNames();
		String path = null;
		for (int i = 0; i < commons.length; i++) {
			path = commons[i];
			if (isSourceModified(sourceDir, path, lastModify)) {
				return true;
			}
		}
		return false;
	}

	public void writeProtocol(
		String[] protocolNames,
		String target,
		boolean append) {
		write(getProtocolClassNames(protocolNames), target, append);
	}

	/**
	 * Concatenates the lists for the given ids in argument order, skipping unknown ids and empty
	 * lists; e.g. ids {a, x} with a -> [p1, p2] and x unknown give [p1, p2]. A repeated id
	 * contributes its files twice.
	 */
	private String[] getProtocolClassNames(String[] protocolNames) {
		String[] protocol = null;
		List protocolList = new ArrayList();
		for (int i = 0; i < protocolNames.length; i++) {
			protocol = manifestDescriptor.getProtocolClassNames(protocolNames[i]);
			if (protocol == null || protocol.length == 0) {
				continue;
			}
			for (int j = 0; j < protocol.length; j++) {
				protocolList.add(protocol[j]);
			}
		}
		return (String[])protocolList.toArray(new String[0]);
	}

	public boolean compareProtocol(String[] protocolNames, long lastModify) {
		String[] protocol = getProtocolClassNames(protocolNames);
		for (int i = 0; i < protocol.length; i++) {
			if (isSourceModified(sourceDir, protocol[i], lastModify)) {
				return true;
			}
		}
		return false;
	}

	public void writeUiPlatform(
		String uiPlatformName,
		String target,
		boolean append) {
		// An unknown platform yields null, which write treats as nothing to do, so no target file
		// is created.
		write(manifestDescriptor.getUiPlatformClassNames(uiPlatformName), target, append);
	}

	public boolean compareUiPlatform(String uiPlatformName, long lastModify) {
		String[] uiPlatform = manifestDescriptor.getUiPlatformClassNames(uiPlatformName);
		for (int i = 0; uiPlatform != null && i < uiPlatform.length; i++) {
			if (isSourceModified(sourceDir, uiPlatform[i], lastModify)) {
				return true;
			}
		}
		return false;
	}

	public void writeImage(String target) {
		// Collapses each run of backslashes or of slashes to a single slash, e.g. out\img//x
		// becomes out/img/x, so the directory split in write finds forward slashes.
		String tmp = target.replaceAll("([\\\\]+)|([/]+)", "/");
		String[] images = manifestDescriptor.getImages();
		if (images == null || images.length == 0) {
			return;
		}
		for (int i = 0; i < images.length; i++) {
			// Each image is copied raw and overwrites its target; write creates any subdirectories
			// the image path needs.
			write(images[i], tmp + "/" + images[i], false);
		}
	}

	public void writeGlobal(String target, GlobalLibDeployer libDeployer) {
		String[] globals = manifestDescriptor.getGlobalClassNames();
		int len = globals.length;
		for (int i = 0; i < len; i++) {
			write(globals[i], target + "/" + globals[i], libDeployer);
		}
	}

	public boolean compareImage(long lastModify) {
		String[] images = manifestDescriptor.getImages();
		for (int i = 0; i < images.length; i++) {
			if (isSourceModified(sourceDir, images[i], lastModify)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Transcodes a global file as UTF-8 lines, passing each line through
	 * libDeployer.replaceLibEscape; println ends every line, the last included, with the platform
	 * line separator.
	 */
	private void write(String fileName, String target, GlobalLibDeployer libDeployer) {
		if (fileName == null) {
			return;
		}
		String targetDir = target.substring(0, target.lastIndexOf("/"));
		File tmp = new File(targetDir);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		InputStreamReader isr = null;
		OutputStreamWriter osw = null;
		BufferedReader br = null;
		PrintWriter pw = null;
		try {
			out = new FileOutputStream(target);
			File b = new File(sourceDir, fileName);
			in = new FileInputStream(b);
			int i = BOMChecker.checkBom(in);
			boolean isMarkSupported = in.markSupported();
			if (isMarkSupported) {
				in.mark(BOMChecker.maxbombytesize);
			}

			// FileInputStream reports no mark support, so the stream is normally reopened after
			// the check; when the check reported leading bytes, it is reopened again and that many
			// bytes are skipped, so the UTF-8 reader starts after them.
			if (isMarkSupported) {
				in.reset();
			} else {
				Collector.release(in);
				in = new FileInputStream(b);
			}
			if (i > 0) {
				Collector.release(in);
				in = new FileInputStream(b);
				in.skip(i);
			}

			isr = new InputStreamReader(in, "utf-8");
			osw = new OutputStreamWriter(out, "utf-8"); 
			br = new BufferedReader(isr);
			pw = new PrintWriter(osw);
			
			String line = null;
			while ((line = br.readLine()) != null) {
				line = libDeployer.replaceLibEscape(line);
				pw.println(line);
			}
			pw.flush();
			osw.flush();
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DeployException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DeployException(e);
		} finally {
			Collector.release(br);
			Collector.release(pw);
			Collector.release(isr);
			Collector.release(osw);
			Collector.release(in);
			Collector.release(out);
		}
	}

	/**
	 * Raw byte copy in 512-byte chunks; target must contain a forward slash, since the text before
	 * the last one is the directory to create, and otherwise substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private void write(String fileName, String target, boolean append) {
		String tmpTarget = target.substring(0, target.lastIndexOf("/"));
		File tmp = new File(tmpTarget);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File b = new File(sourceDir, fileName);
			in = new FileInputStream(b);
			out = new FileOutputStream(target, append);

			byte[] bb = new byte[512];
			int len = 0;
			while ((len = in.read(bb)) != -1) {
				out.write(bb, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new DeployException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DeployException(e);
		} finally {
			Collector.release(in);
			Collector.release(out);
		}
	}

	/**
	 * An id with no template gives a null path, which StringBuffer appends as the text null.
	 */
	public Template createTemplate(String id) {
		String path = manifestDescriptor.getTemplate(id);
		return AbstractTemplate.getTemplate(
			new StringBuffer()
				.append(sourceDir)
				.append("/")
				.append(path)
				.toString());
	}

	/**
	 * Streams every file, in array order, into one output opened once, through a single minifier
	 * instance; a null or empty list returns before the target is opened, so the target is neither
	 * created nor truncated.
	 */
	private void write(String[] fileNames, String target, boolean append) {
		if (fileNames == null || fileNames.length == 0) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		JsMinifier m = null;
		if (isMinify) {
			m = new JsMinMinifier();
		} else {
			m = new JsMerger();
		}
		try {
			out = new FileOutputStream(target, append);
			for (int i = 0; i < fileNames.length; i++) {
				File b = new File(sourceDir, fileNames[i]);
				in = new FileInputStream(b);
				boolean isMarkSupported = in.markSupported();
				if (isMarkSupported) {
					in.mark(BOMChecker.maxbombytesize);
				}
				int ii = BOMChecker.checkBom(in);
				if (isMarkSupported) {
					in.reset();
				} else {
					Collector.release(in);
					in = new FileInputStream(b);
				}
				if (ii > 0) {
					in.skip(ii);
				}
				m.minify(in, out);
				// Releases each source before the next is opened; the release in finally covers a
				// failure partway through the loop.
				Collector.release(in);
			}
				out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DeployException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DeployException(e);
		} finally {
			Collector.release(in);
			Collector.release(out);
		}
	}

	/**
	 * A missing file counts as modified so that callers rewrite the output; e.g. with lastModify
	 * 1000, a file stamped 1000 is unchanged and one stamped 1001 is modified.
	 */
	public boolean isSourceModified(String baseDir, String filePath, long lastModify) {
		File file = new File(baseDir, filePath);
		if (!file.exists()) {
			return true;
		}
		long lm = file.lastModified();
		if (lm > lastModify) {
			return true;
		}
		return false;
	}

}
