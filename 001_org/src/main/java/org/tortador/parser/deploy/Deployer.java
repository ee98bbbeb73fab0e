/*
 * Builds the client runtime script tortador.js in the batch directory from the client framework
 * sources, and sets the shared static template. deploy picks a path from the batch type.
 * sourceDeploy uses a SourceMerger and rebuilds only when isSourceModified reports a change
 * against the existing file's timestamp. compressDeploy uses a ZipPackage and rebuilds when the
 * file is older than the source path. A rebuild empties the file with writeBOM, appends the
 * common, licensed protocol and licensed UI platform parts, and writes images and globals under
 * the document root. Every path, including the skip branches, ends by assigning template.
 */
package org.tortador.parser.deploy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.tortador.license.TortadorLicenseManager;
import org.tortador.license.Protocols;
import org.tortador.license.UIPlatform;
import org.tortador.log.TortadorLogger;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.parser.ClientFrameworkInfo;
import org.tortador.parser.ParserException;
import org.tortador.parser.deploy.template.AbstractTemplate;
import org.tortador.parser.deploy.template.Template;
import org.tortador.util.Collector;

/**
 * Builds the client runtime file "tortador.js" in the batch directory, either merged from sources or
 * compressed, and sets the shared template as it goes.
 */
public class Deployer {

	/**
	 * Shared result of the last deploy; it stays null until deploy or createTemplate runs, and
	 * both the rebuild and the skip branches of each deploy path reassign it.
	 */
	public static Template template = null;

	/** tortaDor configuration file path  */
	public static final String CONFIG_FILE_PATH = "META-INF/MANIFEST.xml";

	
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static Deployer deployer = new Deployer();
	private Deployer(){
		
	}
	
	public static Deployer getInstance(){
		return deployer;
	}
	
	/**
	 * Returns true at the first group that reports a change against time, in this order: common
	 * code, licensed protocols, the licensed UI platform, then images. Unlicensed groups are not
	 * checked at all. sourceDeploy passes the existing tortador.js timestamp as time.
	 */
	public boolean isSourceModified(long time){
		ClientFrameworkInfo info = ClientFrameworkInfo.getClientFrameworkInfo();
		
		Protocols protocols = TortadorLicenseManager.getProtocols();
		UIPlatform uiPlatform = TortadorLicenseManager.getUIPlatform();
		
		SourceMerger merger = new SourceMerger(info.getClientFrameworkSourcePath(), info.isMinify());

		if(merger.compareCommon(time))
			return true;
		if(protocols.isLicensed() && merger.compareProtocol(protocols.availableProtocolNames(), time))
			return true;
		if(uiPlatform.isLicensed() && merger.compareUiPlatform(uiPlatform.getTargetPlatform().getPlatformNm(), time))
			return true;
		if(merger.compareImage(time))
			return true;
			
		return false;
	}
	
	
	/**
	 * Compressed build. An existing tortador.js is reused only when it is not older than the source
	 * path; even then the template is still set, so it is never left null.
	 */
	protected void compressDeploy(ClientFrameworkInfo info, boolean isTemplate){

		TortadorLogger log = TortadorLoggerManager.getLogger();
		
		// The batch directory is joined to the file name without a separator, so it must already
		// end with one for the file to be created inside it.
		String deployPath = new StringBuffer().append(info.getClientFrameworkBatchDir()).append("tortador.js").toString();
		File deployCompressFile = new File(deployPath);
		if(deployCompressFile.exists()){
			long lastModified = deployCompressFile.lastModified();
			File originalFile = new File(info.getClientFrameworkSourcePath());
			long originalLastModified = originalFile.lastModified();
			// The output counts as current when it is at least as new as the source path, and
			// equal timestamps count too. Example: output 1000 and source 900 skip the rebuild;
			// output 900 and source 1000 rebuild. File.lastModified gives 0 for a missing path, so
			// an existing output is then reused.
			if(!(lastModified < originalLastModified)){
				//original source file is not modified.
				UIPlatform uiPlatform= TortadorLicenseManager.getUIPlatform();
				ZipPackage pkg = new ZipPackage(info.getClientFrameworkSourcePath(), info.isMinify());

				// Even on a skip the template must be assigned, so template is not left null for
				// its readers.
				if(isTemplate)
					template = pkg.createTemplate(uiPlatform.getTargetPlatform().getPlatformNm());
				else
					createTemplate();
				
				log.info(new StringBuffer()
						.append("create tortaDor Client Runtime Environment\n")
						.append("type : Compress\n")
						.append("deploy path : ").append(deployPath).append("\n")
						.append("result : skip already exist\n")
						.toString());
				return;			
			}
		}
		
		
		Protocols protocols = TortadorLicenseManager.getProtocols();
		UIPlatform uiPlatform= TortadorLicenseManager.getUIPlatform();
		ZipPackage pkg = new ZipPackage(info.getClientFrameworkSourcePath(), info.isMinify());

		// Must come before the write calls: a FileOutputStream opened without append empties an
		// existing file, so calling it later would discard the parts already written.
		this.writeBOM(deployPath);
		
		pkg.writeCommon(deployPath, true);
		
		// Only licensed groups are written, matching the groups isSourceModified checks.
		if(protocols.isLicensed()){
			pkg.writeProtocol(protocols.availableProtocolNames(), deployPath, true);
		}
		if(uiPlatform.isLicensed()){
			String platformName = uiPlatform.getTargetPlatform().getPlatformNm();
			pkg.writeUiPlatform(platformName, deployPath, true);
			
			String modelType = TortadorLicenseManager.getUIPlatform().getModelType();
			// The model type is written as a second UI platform part unless it names the same
			// platform, ignoring case. With platform X and model type x, only one part is written.
			if(!platformName.equalsIgnoreCase(modelType)){
				pkg.writeUiPlatform(modelType, deployPath, true);
			}
		}
		// Images and globals go under the document root, not into tortador.js.
		pkg.writeImage(info.getDocRootDir());
		pkg.writeGlobal(info.getDocRootDir(), info.getLibDeployer());

		if(isTemplate){
			template = pkg.createTemplate(uiPlatform.getTargetPlatform().getPlatformNm());
		}else{
			createTemplate();
		}
		log.info(new StringBuffer()
				.append("create tortaDor Client Runtime Environment\n")
				.append("type : Compress\n")
				.append("deploy path : ").append(deployPath).append("\n")
				.append("result : make complete\n")
				.toString());
	}
	
	protected void sourceDeploy(ClientFrameworkInfo info, boolean isTemplate){
		TortadorLogger log = TortadorLoggerManager.getLogger();
		
		String deployPath = new StringBuffer().append(info.getClientFrameworkBatchDir()).append("tortador.js").toString();
		File deployCompressFile = new File(deployPath);
		
		if(deployCompressFile.exists()){
			long lastModified = deployCompressFile.lastModified();
			// The rebuild decision here compares each source group with the output's timestamp,
			// not the whole source path as compressDeploy does.
			if(!this.isSourceModified(lastModified)){
				//original source file is not modified.

				UIPlatform uiPlatform= TortadorLicenseManager.getUIPlatform();
				SourceMerger pkg = new SourceMerger(info.getClientFrameworkSourcePath(), info.isMinify());				
				if(isTemplate)
					template = pkg.createTemplate(uiPlatform.getTargetPlatform().getPlatformNm());
				else
					createTemplate();

				log.info(new StringBuffer()
						.append("create tortaDor Client Runtime Environment\n")
						.append("type : Source\n")
						.append("deploy path : ").append(deployPath).append("\n")
						.append("result : skip already exist\n")
						.toString());
				return;
			}
		}
		
		Protocols protocols = TortadorLicenseManager.getProtocols();
		UIPlatform uiPlatform= TortadorLicenseManager.getUIPlatform();
		SourceMerger pkg = new SourceMerger(info.getClientFrameworkSourcePath(), info.isMinify());

		// Same order as in compressDeploy: the truncating BOM write first, then the appended
		// parts.
		this.writeBOM(deployPath);
		
		pkg.writeCommon(deployPath, true);
		
		if(protocols.isLicensed()){
			pkg.writeProtocol(protocols.availableProtocolNames(), deployPath, true);
		}
		if(uiPlatform.isLicensed()){
			String platformName = uiPlatform.getTargetPlatform().getPlatformNm();
			pkg.writeUiPlatform(platformName, deployPath, true);
			
			String modelType = TortadorLicenseManager.getUIPlatform().getModelType();
			if(!platformName.equalsIgnoreCase(modelType)){
				pkg.writeUiPlatform(modelType, deployPath, true);
			}
		}
		pkg.writeImage(info.getDocRootDir());
		pkg.writeGlobal(info.getDocRootDir(), info.getLibDeployer());
		
		if(isTemplate){
			template = pkg.createTemplate(uiPlatform.getTargetPlatform().getPlatformNm());
		}else{
			createTemplate();
		}
		log.info(new StringBuffer()
				.append("create tortaDor Client Runtime Environment\n")
				.append("type : Source\n")
				.append("deploy path : ").append(deployPath).append("\n")
				.append("result : make complete\n")
				.toString());
	}
	

    /**
     * 
     * Creates the deploy file and writes the UTF-8 BOM and a line feed to it.
     * 
     * @param deployPath path of the deploy file
     *
     */
    protected void writeBOM(String deployPath){
    	// Opening and writing sit in separate try blocks, so a failed open throws before any
    	// release. Both kinds of failure are wrapped in ParserException.
    	FileOutputStream arcFileFos = null;
    	
    	try{
    		arcFileFos = new FileOutputStream(deployPath);
    	}catch(FileNotFoundException fnfe){
    		throw new ParserException(fnfe);
    	}
    	
    	try{
    		arcFileFos.write(BOMChecker.BOM_UTF_8);
    		arcFileFos.write('\n');
    	}catch(IOException ioe){
    		throw new ParserException(ioe);
    	}finally{
			// Runs on success and on failure, so the stream does not stay open.
			Collector.release(arcFileFos);
		}
    }
	
	/**
	 * Loads the template from the configured UI template file path; deploy takes this branch only
	 * when that path is non-null.
	 */
	protected void createTemplate(){
		String templatePath = ClientFrameworkInfo.getClientFrameworkInfo().getUiTemplateFilePath();
		template = AbstractTemplate.getTemplate(templatePath);
	}
	
	public void deploy(){
		ClientFrameworkInfo info = ClientFrameworkInfo.getClientFrameworkInfo();
		
        // With no template file configured, the template is built from the package for the target
        // platform instead.
        boolean isTemplate = info.getUiTemplateFilePath() == null;

		
		// Only the exact string Source selects the source build; any other value, including null,
		// selects the compressed build.
		if("Source".equals(info.getBatchType()))
			this.sourceDeploy(info, isTemplate);
		else
			this.compressDeploy(info, isTemplate);
	}
}
