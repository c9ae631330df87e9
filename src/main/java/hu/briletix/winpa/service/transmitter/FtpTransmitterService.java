/*
 * Moves files between the local disk and remote servers over plain FTP, FTPS and SFTP, and runs a
 * background SFTP import that mirrors a remote folder tree and records downloaded files as
 * EkiModel rows. The three send methods each open their own connection, upload the one local file
 * named by the request into the remote directory, and close it. receiveSFTP copies the regular
 * files of one remote directory into a local folder. ekiDownload takes a processing lock,
 * connects, and hands the channel to recursiveFolderDownload, which asks daoEkiService per file
 * whether to download, re-download or register it, and reports messages, progress and cancellation
 * through taskService keyed by the request's task id.
 */
package hu.briletix.winpa.service.transmitter;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import hu.briletix.winpa.Utils;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.EkiSearchReq;
import hu.briletix.winpa.model.EkiModel;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiException;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiService;
import hu.briletix.winpa.service.dao.DaoEkiService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.lock.LockKey;
import hu.briletix.winpa.service.lock.LockService;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FtpTransmitterService {

	private static final Logger log = LoggerFactory.getLogger(FtpTransmitterService.class);

	@Autowired
	DaoEkiService daoEkiService;

	@Autowired
	LongRunningTaskService taskService;

	@Autowired
	LockService lockService;

	/**
	 * When true, the default, register refuses to insert a PDF whose content hash already belongs
	 * to a stored record, so the same PDF under another name is not recorded twice.
	 */
	@Value("${app.eki.checkPdfHash:true}")
	Boolean checkPdfHash;

	/**
	 * Known-hosts file given to JSch by all three SFTP methods; since they also set
	 * StrictHostKeyChecking to yes, session.connect() rejects a server whose key is not listed
	 * here.
	 */
	@Value("${app.sftp.known-hosts:${user.home}/.ssh/known_hosts}")
	String knownHostsPath;

	/**
	 * Holds the task id of the ekiDownload run on the current thread; it is set after locking and
	 * removed in the finally block so a pooled executor thread does not carry it into its next
	 * task.
	 */
	private final ThreadLocal<String> taskId = new ThreadLocal<>();

	/**
	 * Uploads the request's file to ftpRemoteDir/<local file name> over plain FTP and reports
	 * failure in the returned response instead of throwing: a refused login or store sets
	 * STATUS_ERROR with the server reply, and any exception has its message added as an error.
	 */
	public TransmitterResp sendFTP(TransmitterReq request) {

		TransmitterResp response = new TransmitterResp();

		try {

			log.debug("Csatlakozáshoz a következő adatok lettek megadva:\n" + request);

			FTPClient ftpClient = new FTPClient();
			ftpClient.connect(request.getHost(), request.getPort());
			log.debug("Sikeresen csatlakozott a szerverhez." + ftpClient.getReplyString());

			if (ftpClient.login(request.getUserName(), request.getUserPassword())) {
				log.debug("Sikeres bejelentkezés.");

				// Passive mode has the client open the data connection, and binary type keeps the
				// XML bytes unchanged instead of translating line endings as ASCII mode would.
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

				File file = new File(request.getEfjXmlPath());
				InputStream is = new FileInputStream(file);
				if (ftpClient.storeFile(request.getFtpRemoteDir() + "/" + file.getName(), is)) {
					log.debug("A fájl feltöltése sikeresen megtörtént" + ftpClient.getReplyString());
				} else {
					response.setStatus(Response.STATUS_ERROR);
					response.getErrors().add("Nem sikerült a fájl feltöltése." + ftpClient.getReplyString());
				}

				is.close();

			} else {
				log.debug("Sikertelen bejelentkezés" + ftpClient.getReplyString());
				response.setStatus(Response.STATUS_ERROR);
				response.getErrors().add("Sikertelen bejelentkezés" + ftpClient.getReplyString());
			}

			ftpClient.logout();
			ftpClient.disconnect();
			log.debug("Sikeres kijelentkezés: ");

		} catch (Exception ex) {

			response.setStatus(Response.STATUS_ERROR);
			response.getErrors().add(ex.getMessage());

		}

		return response;
	}

	/**
	 * Same upload as sendFTP but over explicit FTPS (the false constructor argument), and a failed
	 * login or store is thrown as an IOException carrying the server reply rather than collected
	 * in a response.
	 */
	public void sendFTPS(TransmitterReq request) throws IOException {

		log.debug("Csatlakozáshoz a következő adatok lettek megadva:\n" + request);

		FTPSClient ftpsClient = new FTPSClient(false);
		// Echoes every command and reply to standard output; the true flag hides the login
		// password in that output.
		ftpsClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
		ftpsClient.connect(request.getHost(), request.getPort());

		int reply = ftpsClient.getReplyCode();
		log.debug("Sikeresen csatlakozott a szerverhez." + ftpsClient.getReplyString());

		if (FTPReply.isPositiveCompletion(reply)) {

			if (ftpsClient.login(request.getUserName(), request.getUserPassword())) {
				log.debug("Sikeresen bejelentkezett a szerverre. " + ftpsClient.getReplyString());

				// PBSZ 0 and PROT P must come after login and before any transfer; they make the
				// server encrypt the data channel too, not only the control channel.
				ftpsClient.execPBSZ(0);
				ftpsClient.execPROT("P");
				ftpsClient.enterLocalPassiveMode();
				ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);

				File file = new File(request.getEfjXmlPath());
				InputStream is = new FileInputStream(file);

				if (ftpsClient.storeFile(request.getFtpRemoteDir() + "/" + file.getName(), is)) {
					log.debug("A fájl feltöltése sikeresen megtörtént.");
				} else {
					String msg = "Nem sikerült a fájl feltöltése." + ftpsClient.getReplyString();
					log.debug(msg);
					// The stream and connection are closed before throwing, because the caller
					// receives only the exception.
					is.close();
					ftpsClient.disconnect();
					throw new IOException(msg);
				}

				is.close();

				ftpsClient.logout();
				ftpsClient.disconnect();

				log.debug("Sikeres kijelentkezés:");
			} else {
				String msg = "Sikertelen bejelentkezés: " + ftpsClient.getReplyString();
				log.debug(msg);
				ftpsClient.disconnect();
				throw new IOException(msg);
			}
		} else {
			log.debug("Nem sikerült csatlakozni a szerverhez: " + ftpsClient.getReplyString());
		}
	}

	/**
	 * Uploads the request's file into ftpRemoteDir over SFTP. Public key is offered before
	 * password; a key is added only for a non-blank keyPath and a password only for a non-blank
	 * userPassword, so either or both can be used. JSch and I/O exceptions propagate to the
	 * caller.
	 */
	public void sendSFTP(TransmitterReq request) throws JSchException, SftpException, IOException {
		log.debug("Csatlakozáshoz a következő adatok lettek megadva:\n" + request);

		File file = new File(request.getEfjXmlPath());
		InputStream is = new FileInputStream(file);

		JSch jsch = new JSch();
		Session session = jsch.getSession(request.getUserName(), request.getHost(), request.getPort());
		session.setConfig("PreferredAuthentications", "publickey,password");

		if (StringUtils.isNoneBlank(request.getKeyPath())) {
			log.debug("Auth with key.");
			jsch.addIdentity(request.getKeyPath(), request.getKeyPassphrase());
		}

		if (StringUtils.isNoneBlank(request.getUserPassword())) {
			log.debug("Auth with password.");
			session.setPassword(request.getUserPassword());
		}

		log.debug("Sikeres session.");

		// The proxy has to be set before session.connect(), since it is used to open the TCP
		// connection itself.
		setProxy(request, session);

		Properties config = new Properties();
		jsch.setKnownHosts(knownHostsPath);
		// Strict checking makes connect() fail on an unknown or changed host key instead of
		// accepting it.
		config.put("StrictHostKeyChecking", "yes");
		session.setConfig(config);
		session.connect();

		log.debug("Sikeres session kapcsolat.");

		Channel channel = session.openChannel("sftp");
		channel.connect();

		log.debug("Sikeres sftp csatorna kiépítése.");

		ChannelSftp channelSFTP = (ChannelSftp) channel;
		channelSFTP.cd(request.getFtpRemoteDir());

		log.debug("Távoli mappa kiválasztva.");

		// Writes the already opened local stream into the current remote directory under the same
		// name; ChannelSftp's default mode overwrites an existing remote file.
		channelSFTP.put(is, file.getName());

		log.debug("Sikeres feltöltés.");

		// Zárás
		is.close();
		channelSFTP.disconnect();
		channel.disconnect();
		log.debug("Csatorna lezárva.");
		session.disconnect();
		log.debug("Session lezárva.");

	}

	/**
	 * Routes the session through an HTTP proxy only when the address is non-blank and the port is
	 * non-zero; for example a blank address or port 0 leaves a direct connection. Proxy
	 * credentials are set only when a proxy user name is given.
	 */
	private void setProxy(TransmitterReq request, Session session) {
		if (StringUtils.isNotBlank(request.getProxyAddress()) && request.getProxyPort() != 0) {
			ProxyHTTP proxy = new ProxyHTTP(request.getProxyAddress(), request.getProxyPort());
			if (StringUtils.isNotBlank(request.getProxyUserName())) {
				proxy.setUserPasswd(request.getProxyUserName(), request.getProxyUserPassword());
			}

			session.setProxy(proxy);
		}
	}

	/**
	 * Downloads each regular file of ftpRemoteDir, skipping subfolders, into
	 * ftpDownloadDir/ftpRemoteDir and returns the saved files in listing order; for download dir
	 * /data and remote dir in, files land in /data/in. A local file of the same name is
	 * overwritten.
	 */
	public List<File> receiveSFTP(TransmitterReq request) throws JSchException, SftpException, IOException {
		log.debug("Csatlakozáshoz a következő adatok lettek megadva:\n" + request);

		JSch jsch = new JSch();
		Session session = jsch.getSession(request.getUserName(), request.getHost(), request.getPort());
		session.setConfig("PreferredAuthentications", "publickey,password");

		if (StringUtils.isNoneBlank(request.getKeyPath())) {
			log.debug("Auth with key.");
			jsch.addIdentity(request.getKeyPath(), request.getKeyPassphrase());
		}

		if (StringUtils.isNoneBlank(request.getUserPassword())) {
			log.debug("Auth with password.");
			session.setPassword(request.getUserPassword());
		}
		
		setProxy(request, session);

		File dir = new File(request.getFtpDownloadDir() + File.separatorChar + request.getFtpRemoteDir());
		// mkdirs creates missing parents and simply returns false when the folder already exists.
		dir.mkdirs();

		ArrayList<File> downloadedFiles = new ArrayList<File>();

		Properties config = new Properties();
		jsch.setKnownHosts(knownHostsPath);
		config.put("StrictHostKeyChecking", "yes");
		session.setConfig(config);
		session.connect();

		log.debug("Sikeres session kapcsolat.");

		Channel channel = session.openChannel("sftp");
		channel.connect();

		log.debug("Sikeres sftp csatorna kiépítése.");

		ChannelSftp channelSFTP = (ChannelSftp) channel;
		channelSFTP.cd(request.getFtpRemoteDir());

		log.debug("Távoli mappa kiválasztva.");
		
		log.debug("Fájlok listázása a mappában: {}", request.getFtpRemoteDir());
		// After cd, "./" lists the current remote directory, so each entry name can be passed
		// straight to get as a relative path.
		Vector<ChannelSftp.LsEntry> directoryEntries = channelSFTP.ls("./");
		for (ChannelSftp.LsEntry entry : directoryEntries) {
			log.debug("\t{}", entry.getFilename());
			if (entry.getFilename().equals(".") || entry.getFilename().equals("..")) {
				continue;
			}
			if (entry.getAttrs().isDir()) {
				continue;
			}
			
			File savedFile = new File(dir.getAbsolutePath() + File.separatorChar + entry.getFilename());
			OutputStream output = new FileOutputStream(savedFile);

			channelSFTP.get(entry.getFilename(), output);

			output.close();

			downloadedFiles.add(savedFile);

			log.debug("Fájl lementve: {}", savedFile.getAbsolutePath());
		}

		channelSFTP.disconnect();
		channel.disconnect();
		log.debug("Csatorna lezárva.");
		session.disconnect();
		log.debug("Session lezárva.");

		return downloadedFiles;
	}

	/**
	 * Runs on the longRunningTaskExecutor pool, so the caller returns at once and follows the work
	 * through taskService by the request's task id. If the EKI processing lock is already held,
	 * the task is marked cancelled and ConcurrentModificationException is thrown. Otherwise errors
	 * during the transfer are logged and added to the task rather than thrown, and the finally
	 * block publishes the response, sets progress to 100, marks the task finished unless
	 * cancelled, and releases the lock.
	 */
	@Async("longRunningTaskExecutor")
	@Transactional
	public void ekiDownload(final TransmitterReq request) throws Exception {

		SettingsModel lock;
		try {
			lock = lockService.lock(LockKey.EKI_PROCESSING_LOCK_KEY);
		} catch (ConcurrentModificationException e) {
			String msg = "A művelet már folyamatban van (" + LockKey.EKI_PROCESSING_LOCK_KEY + ")";
			taskService.addError(request.getTaskId(), msg);
			taskService.setState(request.getTaskId(), Task.STATE_CANCELLED);
			throw new ConcurrentModificationException(msg);
		}

		TransmitterResp response = new TransmitterResp();

		log.info("Posta SFTP EKI download: started");
		log.debug("Connection details:\n" + request);

		taskId.set(request.getTaskId());

		taskService.addMessage(request.getTaskId(), "Kapcsolódás a Posta szerveréhez ...");

		try {
			JSch jsch = new JSch();
			Session session = jsch.getSession(request.getUserName(), request.getHost(), request.getPort());
			Properties config = new Properties();
			session.setConfig("PreferredAuthentications", "publickey,password");

			if (StringUtils.isNoneBlank(request.getKeyPath())) {
				log.debug("Auth with key.");
				jsch.addIdentity(request.getKeyPath(), request.getKeyPassphrase());
			}

			if (StringUtils.isNoneBlank(request.getUserPassword())) {
				log.debug("Auth with password.");
				session.setPassword(request.getUserPassword());
			}

			setProxy(request, session);

			jsch.setKnownHosts(knownHostsPath);
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();

			Channel channel = session.openChannel("sftp");
			channel.connect();

			ChannelSftp channelSFTP = (ChannelSftp) channel;
			// Receives only files actually fetched; files that are merely registered because a
			// local copy already existed are not added.
			List<File> downloadedFiles = new ArrayList<>();

			// The walk starts by mapping the remote root onto ftpDownloadDir; each remote
			// subfolder maps to a local subfolder of the same name.
			recursiveFolderDownload(downloadedFiles, channelSFTP, request.getFtpRemoteDir(), request.getFtpDownloadDir(),
					request);

			taskService.addMessage(request.getTaskId(), "Kapcsolat bontása ...");

			channelSFTP.disconnect();
			channel.disconnect();
			session.disconnect();

			response.setFiles(downloadedFiles);

			log.info("Posta SFTP EKI download: finished");

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			taskService.addError(request.getTaskId(), e.getMessage());
		} finally {
			taskService.setData(request.getTaskId(), response);
			taskService.addMessage(request.getTaskId(), "Letöltés kész");
			taskService.setProgress(request.getTaskId(), 100);
			taskService.setCountData(request.getTaskId(), response.getFiles().size());
			// A cancellation picked up during the walk leaves STATE_CANCELLED, which must not be
			// overwritten with FINISHED.
			if (!Task.STATE_CANCELLED.equals(taskService.getState(request.getTaskId()))) {
				taskService.setState(request.getTaskId(), Task.STATE_FINISHED);
			}
			taskId.remove();
			lockService.unlock(lock);
		}
	}

	/**
	 * Depth-first mirror of sourcePath into destinationPath. A regular file with a matching record
	 * is fetched again only when its local copy is missing, its remote size is above zero and
	 * downloadMissingFiles is set, after which the record gets the remote name and new hash. An
	 * unrecorded non-empty file is fetched if absent locally and then registered. With
	 * deleteFilesFromServer each visited regular file is removed from the server whether or not it
	 * was fetched, and folders left empty are removed after their recursion.
	 */
	private void recursiveFolderDownload(final List<File> downloadedFiles, final ChannelSftp channelSftp,
			final String sourcePath, final String destinationPath, final TransmitterReq request) throws Exception {

		taskService.addMessage(request.getTaskId(), "Letöltés: " + sourcePath);
		log.debug("Downloading remote folder: \"{}\" to local folder \"{}\".", sourcePath, destinationPath);
		String PATHSEPARATOR = "/";

		Vector<ChannelSftp.LsEntry> fileAndFolderList;
		try {
			// A folder that cannot be listed is logged and skipped, so one unreadable branch does
			// not stop the rest of the walk.
			fileAndFolderList = channelSftp.ls(sourcePath);
		} catch (Exception ex) {
			log.error(String.format("Remote path cannot be listed, skipping: \"%s\"", sourcePath));
			log.error(String.format("Server message is: %s", ex.getMessage()));
			return;
		}

		// Progress is per folder: each call restarts it at 0, and after a nested call returns, the
		// parent's next update replaces the child's value.
		taskService.setProgress(request.getTaskId(), 0);
		int counter = 0;

		// iterate through the files and download them locally
		for (ChannelSftp.LsEntry lsEntry : fileAndFolderList) {

			// A pending cancel request is turned into STATE_CANCELLED before each entry; parent
			// levels then stop at their own next entry because they check the same state.
			if (Task.STATE_CANCEL.equals(taskService.getState(request.getTaskId()))) {
				taskService.setState(request.getTaskId(), Task.STATE_CANCELLED);
			}
			if (Task.STATE_CANCELLED.equals(taskService.getState(request.getTaskId()))) {
				return;
			}

			// The local path uses the platform separator while the remote path always uses "/".
			String localFileName = destinationPath + File.separator + lsEntry.getFilename();
			String remoteFileName = sourcePath + PATHSEPARATOR + lsEntry.getFilename();
			File destFile = new File(localFileName);

			taskService.addMessage(request.getTaskId(), "Letöltés: " + remoteFileName);

			// is it a file?
			if (!lsEntry.getAttrs().isDir() && !lsEntry.getAttrs().isLink()) {

				log.debug("-FILE-");

				// Lookup order is the exact remote path first, then the file's base name, the same
				// part register stores as fileBaseName.
				EkiModel ekiModel = findEkiByRemoteFileName(remoteFileName);
				if (ekiModel != null) {
					log.debug("Remote file already registered: \"{}\"", remoteFileName);
				} else {
					// Converting to local separators first makes the split match register, which
					// splits a local path.
					String[] fileNameParts = Utils.getFileNameParts(remoteFileName.replace("/", File.separator));
					ekiModel = findEkiByFileBaseName(fileNameParts[1]);
					if (ekiModel != null) {
						log.debug("Local file already registered for remote file: \"{}\"", remoteFileName);
					}
				}

				if (ekiModel != null) {
					// For a known file an existing local copy is never overwritten or rehashed;
					// only a missing copy is fetched again.
					if (!destFile.exists() && lsEntry.getAttrs().getSize() > 0) {
						log.warn("Local file is missing: \"{}\"", localFileName);
						if (request.getDownloadMissingFiles()) {
							downloadRemoteFile(downloadedFiles, channelSftp, lsEntry, remoteFileName, destFile);
							ekiModel.setRemoteFileName(remoteFileName);
							ekiModel.setHash(Utils.getFileHash(destFile));
							daoEkiService.update(ekiModel);
						}
					}
				} else { // nem regisztrált fájl
					// Zero-size remote files are neither downloaded nor registered.
					if (lsEntry.getAttrs().getSize() > 0) {
						if (!destFile.exists()) {
							downloadRemoteFile(downloadedFiles, channelSftp, lsEntry, remoteFileName, destFile);
						} else {
							log.warn("Local file exists, but not registered: {}", destFile.getAbsolutePath());
						}
						// Registration also runs when the local file already existed; a failure
						// such as a duplicate PDF hash only logs a warning, so the walk goes on
						// and a fetched file stays on disk and in downloadedFiles.
						try {
							register(localFileName, remoteFileName);
							log.debug("File registration completed. remote: \"{}\", local: \"{}\"", remoteFileName,
									localFileName);
						} catch (Exception e) {
							log.warn(e.getMessage());
						}
					}
				}

				if (request.getDeleteFilesFromServer()) {
					try {
						channelSftp.rm(remoteFileName);
						log.info("Deleted from server: \"{}\"", remoteFileName);
					} catch (Exception ex) {
						log.error(String.format("Delete failed from server: %s", remoteFileName), ex);
					}
				}

				// counter++ is a post-increment, so the value counts entries done before this one:
				// with 4 entries the first reports 0 and the fourth 75; 100 comes from
				// ekiDownload's finally block.
				taskService.setProgress(request.getTaskId(),
						Math.round((float) counter++ / fileAndFolderList.size() * 100));
				continue;

			} else if (".".equals(lsEntry.getFilename()) || "..".equals(lsEntry.getFilename())) {
				taskService.setProgress(request.getTaskId(),
						Math.round((float) counter++ / fileAndFolderList.size() * 100));
				continue; // skip parent and current folder pointers
			}

			log.debug("-FOLDER-");

			// it's a folder, recursively walk this structure too
			if (lsEntry.getAttrs().isLink()) {
				log.warn("The path is a symlink: {}", remoteFileName);
			}
			
			// Folders matching REG_EXP_MEGALLAPODAS_FOLDER are skipped when megallapodasok is
			// non-empty and does not contain the name; contains is a substring test on that text,
			// so any name appearing inside it passes.
			if (lsEntry.getFilename().matches(EkiService.REG_EXP_MEGALLAPODAS_FOLDER) && StringUtils.isNotEmpty(request.getMegallapodasok())
					&& !request.getMegallapodasok().contains(lsEntry.getFilename())) {
				log.debug("Skipping SFTP remote megallapodas folder: \"{}\"", lsEntry.getFilename());
				taskService.setProgress(request.getTaskId(),
						Math.round((float) counter++ / fileAndFolderList.size() * 100));
				continue;
			}

			// create the equivalent directory

			destFile.mkdirs();

			recursiveFolderDownload(downloadedFiles, channelSftp, remoteFileName, localFileName, request); // recursion

			// delete the folder if it is configured to be removed after download and is
			// empty
			try {
				// Listing again after the recursion shows what is left once files were removed;
				// only "." and ".." remaining counts as empty.
				Vector<ChannelSftp.LsEntry> remoteDirEntries = channelSftp.ls(remoteFileName);
				if (request.getDeleteFilesFromServer() && isDirEmpty(remoteDirEntries)) {
					try {
						channelSftp.rmdir(remoteFileName);
						log.debug("Deleted from server: \"{}\"", remoteFileName);
					} catch (Exception ex) {
						log.error(String.format("Delete failed from server: %s", remoteFileName), ex);
					}
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}

			taskService.setProgress(request.getTaskId(),
					Math.round((float) counter++ / fileAndFolderList.size() * 100));
		}

	}

	/**
	 * Fetches the file, overwriting any local copy, then copies the remote modification time,
	 * which SFTP gives in seconds, onto the local file: 90 s becomes 90000 ms. The 1000L factor
	 * forces long arithmetic so the int seconds value cannot overflow.
	 */
	private void downloadRemoteFile(final List<File> downloadedFiles, final ChannelSftp channelSftp,
			final ChannelSftp.LsEntry item, final String srcFileName, final File destFile) throws SftpException {
		log.info("Downloading remote file \"{}\" to \"{}\"", srcFileName, destFile);
		channelSftp.get(srcFileName, destFile.getAbsolutePath());
		destFile.setLastModified(item.getAttrs().getMTime() * 1000L); // convert to ms
		downloadedFiles.add(destFile);
	}

	/**
	 * Builds a record from the local file: remote path, local path, content hash, and the path
	 * split into filePath (part 0) and fileBaseName (part 1). When checkPdfHash is on and the name
	 * ends in .pdf in any case, a stored record with the same hash raises EkiException and nothing
	 * is inserted.
	 */
	private void register(final String destFileName, final String srcFileName)
			throws IOException, EkiException, DaoException {
		EkiModel ekiModel = new EkiModel();
		ekiModel.setRemoteFileName(srcFileName);
		ekiModel.setFileName(destFileName);
		ekiModel.setHash(Utils.getFileHash(destFileName));
		String[] parts = Utils.getFileNameParts(destFileName);
		ekiModel.setFilePath(parts[0]);
		ekiModel.setFileBaseName(parts[1]);

		if (checkPdfHash && destFileName.toLowerCase().endsWith(".pdf")) {
			EkiModel storedEki = daoEkiService.getEkiByHash(ekiModel.getHash());
			if (storedEki != null) {
				throw new EkiException(String.format("Hash already exist for file \"%s\", in stored EKI: %s",
						destFileName, storedEki.getFileName()));
			}
		}

		daoEkiService.insert(ekiModel);
	}

	private EkiModel findEkiByRemoteFileName(final String remoteFileName) {
		EkiSearchReq ekiSearchReq = new EkiSearchReq();
		ekiSearchReq.setRemoteFileName(remoteFileName);
		List<EkiModel> ekiList = daoEkiService.search(ekiSearchReq);
		// Several matches are possible; the first one in the search result's order is used, and
		// null means no record.
		return ekiList.isEmpty() ? null : ekiList.get(0);
	}

	private EkiModel findEkiByFileBaseName(final String localPart) {
		EkiSearchReq ekiSearchReq = new EkiSearchReq();
		ekiSearchReq.setFileBaseName(localPart);
		List<EkiModel> ekiList = daoEkiService.search(ekiSearchReq);
		return ekiList.isEmpty() ? null : ekiList.get(0);
	}

	// Fixme ez jó, lehet ki lehet szűrni a Vectorból az "empty" szöveget?
	private boolean isDirEmpty(Vector<ChannelSftp.LsEntry> fileAndFolderList) {
		// An entry set made only of "." and ".." counts as empty, and an empty listing also counts
		// as empty because allMatch on an empty stream is true.
		return fileAndFolderList.stream().allMatch(e -> e.getFilename().equals(".") || e.getFilename().equals(".."));
	}
}
