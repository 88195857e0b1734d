/*
 * Turns submitted feedback requests into cache files on a background thread. addTask gives each
 * request a random token, queues it and makes sure a run of this worker is scheduled on the host
 * executor. run drains the queue, validates each Text, File or Folder request, writes it through
 * FeedbackPbWriter as a ".pb" file named after the token, records it in the database and reports
 * through the request's callback. After each write the cache is trimmed by size, and storage or
 * I/O errors fail the current request and everything still queued.
 */
package com.pelsavio.mpa.feedback;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mpa.FilePaths;
import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.PerfCache;
import com.pelsavio.mpa.feedback.FeedbackApi.AddResult;
import com.pelsavio.mpa.feedback.FeedbackApi.AddResultCallback;
import com.pelsavio.mpa.feedback.FeedbackApi.DataType;
import com.pelsavio.mpa.feedback.FeedbackApi.ErrorCode;
import com.pelsavio.mpa.feedback.FeedbackApi.RequestOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;

class FeedbackWorker implements Runnable {
	private static final String LOG_TAG = MpaLog.tagFor(FeedbackWorker.class);

	private final FeedbackHost host;
	/**
	 * Lock-free queue shared between callers of addTask and the executor thread running run.
	 */
	private final ConcurrentLinkedQueue<AddTask> addQueue;
	/**
	 * Guarded by this object's monitor; null or done means no run is pending.
	 */
	private Future<?> pendingTask;

	FeedbackWorker(FeedbackHost host) {
		this.host = host;
		addQueue = new ConcurrentLinkedQueue<AddTask>();
	}

	/**
	 * Every cache entry that is not a regular ".pb" file is deleted and the rest are summed. Above
	 * 5 MiB (5,242,880 bytes), files are deleted oldest first until more than 2,621,440 bytes are
	 * gone: three 2 MiB files lose the two oldest, as the first brings the total to 2,097,152 and
	 * the second to 4,194,304. Each deleted file with a database row has that row removed and is
	 * reported to the host as EXPIRED.
	 */
	private void cleanupCache() {
		File cache = host.getCacheDir();
		if (cache != null) {
			File[] files = cache.listFiles();
			if (files != null) {
				long size = 0;
				for (File file : files) {
					if (file.isFile() && file.getName().endsWith(".pb")) {
						size += file.length();
					} else {
						file.delete();
					}
				}

				if (size > 5 * 1024 * 1024) {
					files = cache.listFiles();
					if (files != null) {
						Arrays.sort(files, new Comparator<File>() {
							public int compare(File a, File b) {
								return Long.valueOf(a.lastModified()).compareTo(
										Long.valueOf(b.lastModified()));
							}
						});

						long maxSize = 2560 * 1024;
						long deleted = 0;
						for (File file : files) {
							deleted += file.length();
							file.delete();

							FeedbackData data = host.getDatabase()
									.findByFileName(file.getName());
							if (data != null) {
								host.getDatabase().deleteRecord(data.getToken());
								host.onSendFailure(data, ErrorCode.EXPIRED);
							}

							if (deleted > maxSize) {
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Empties the queue, reporting each remaining request as failed with the same code.
	 */
	private void failPending(int errorCode) {
		while (!addQueue.isEmpty()) {
			AddTask task = addQueue.poll();
			notifyFailure(task, errorCode);
		}
	}

	private void notifySuccess(AddTask task) {
		if (MpaLog.LogFlags.enableDebug) {
			Log.d(LOG_TAG, "Success to add data, token:" + task.token + " data:"
					+ (task.dataType == DataType.Text ? "" : task.data));
		}

		if (task.callback != null) {
			AddResult result = new AddResult();
			result.token = task.token;
			result.dataType = task.dataType;
			result.data = task.data;
			result.success = true;

			task.callback.onAddResult(result);
		}
	}

	private void notifyFailure(AddTask task, int errorCode) {
		if (MpaLog.LogFlags.enableDebug) {
			Log.d(LOG_TAG,
					"Faild to add data, token:"
							+ task.token
							+ " data:"
							+ (task.dataType == DataType.Text ? "" : task.data
									+ " errorCode:" + errorCode));
		}

		if (task.callback != null) {
			AddResult result = new AddResult();
			result.token = task.token;
			result.dataType = task.dataType;
			result.data = task.data;
			result.success = false;
			result.errorCode = errorCode;

			task.callback.onAddResult(result);
		}
	}

	private void saveRecord(AddTask task, String fileName,
			boolean keep) {
		FeedbackData fb = null;
		// File and folder records keep the original path as extra with their real type; text
		// records are stored as Text with an empty extra.
		if (keep) {
			fb = new FeedbackData(task.token, fileName, task.dataType,
					task.data);
		} else {
			fb = new FeedbackData(task.token, fileName);
		}

		host.getDatabase().insertRecord(fb);
		// Success is reported as soon as the row is inserted, before the cache sweep that follows.
		notifySuccess(task);
	}

	private boolean checkFile(File file, AddTask task) {
		boolean result = false;
		if (!file.exists()) {
			notifyFailure(task, ErrorCode.FILE_MISSING);
		} else if (!file.isFile()) {
			notifyFailure(task, ErrorCode.NOT_A_FILE);
		} else {
			long length = file.length();
			// Accepts files from 1 byte up to 1,048,576 bytes (1 MiB); zero length counts as
			// EMPTY.
			if (length <= 0) {
				notifyFailure(task, ErrorCode.EMPTY);
			} else if (length > 1024 * 1024) {
				notifyFailure(task, ErrorCode.TOO_LARGE);
			} else {
				result = true;
			}
		}
		return result;
	}

	private boolean checkText(String data, AddTask task) {
		boolean result = true;
		if (TextUtils.isEmpty(data)) {
			notifyFailure(task, ErrorCode.EMPTY);
			result = false;
		}
		return result;
	}

	/**
	 * The token is a random UUID, so each request gets its own file, such as "Mpa_<uuid>.pb".
	 */
	private String buildCacheFileName(AddTask task) {
		return "Mpa_" + task.token + ".pb";
	}

	/**
	 * When external storage is not mounted, every queued request fails with SDCARD_UNMOUNTED.
	 */
	private boolean checkStorageMounted() {
		boolean mounted = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!mounted) {
			failPending(ErrorCode.SDCARD_UNMOUNTED);
		}
		return mounted;
	}

	private boolean checkFolder(File file, AddTask task) {
		boolean result = true;
		if (!file.exists()) {
			notifyFailure(task, ErrorCode.FILE_MISSING);
			result = false;
		} else if (!file.isDirectory()) {
			notifyFailure(task, ErrorCode.NOT_A_FILE);
			result = false;
		} else {
			// Only regular files directly inside the folder count; subfolders are not descended,
			// and the 1 MiB limit applies to the total.
			long total = 0;
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						total += f.length();
					}
				}
			}

			if (total <= 0) {
				notifyFailure(task, ErrorCode.EMPTY);
				result = false;
			} else if (total > 1024 * 1024) {
				notifyFailure(task, ErrorCode.TOO_LARGE);
				result = false;
			}
		}
		return result;
	}

	public String addTask(DataType type, String data, RequestOptions options,
			AddResultCallback callback) {
		String token = UUID.randomUUID().toString();

		AddTask task = new AddTask();
		task.token = token;
		task.dataType = type;
		task.data = data;
		task.options = options;
		task.callback = callback;

		// Queueing and the done check share the lock with finishRun, so a task added while a run
		// is ending is either taken by that run or triggers a new submission; a new run is
		// submitted only when no earlier one is pending or running.
		synchronized (this) {
			addQueue.add(task);

			if (pendingTask == null || pendingTask.isDone()) {
				pendingTask = host.getExecutor().submit(this);
			}
		}
		return token;
	}

	/**
	 * Runs at the end of every run under the same lock as addTask: if requests arrived after the
	 * loop emptied the queue, another run is submitted so they are not left waiting.
	 */
	private synchronized void finishRun() {
		pendingTask = addQueue.isEmpty() ? null : host.getExecutor().submit(this);
	}

	@Override
	public void run() {
		// if sdcard is not mounted report failure and stop
		if (!checkStorageMounted()) {
			if (MpaLog.LogFlags.enableDebug) {
				Log.d(LOG_TAG, "Sdcard is not mounted, all add tasks failed");
			}
			finishRun();
			return;
		}

		while (!addQueue.isEmpty()) {
			AddTask task = addQueue.poll();
			String fileName = buildCacheFileName(task);
			File cache = host.getCacheDir();
			// Without a cache directory nothing can be written, so this request and all queued
			// ones fail and the loop stops.
			if (cache == null) {
				notifyFailure(task, ErrorCode.SDCARD_UNMOUNTED);
				failPending(ErrorCode.SDCARD_UNMOUNTED);
				break;
			}

			Log.d("dump", "add file -> " + task.data);
			Context context = host.getContext();
			// True when the request data equals the path from FilePaths.getLastProtoPath; the
			// cache file path is then added to PerfCache once the branch below finishes without an
			// exception.
			boolean isLastDumpFile = TextUtils.equals(task.data, FilePaths.getLastProtoPath(context));
			File dst = new File(cache, fileName);
			Log.d("dump", "cache file -> " + dst.getAbsolutePath());
			try {
				if (task.dataType == DataType.Text) {
					String data = task.data;
					// Text data must look like "type|payload". Without a '|', the request is
					// reported as EMPTY.
					int i = data == null ? -1 : data.indexOf("|");
					// For "crash|stack trace" the type is "crash" and the payload "stack trace";
					// only the first '|' splits, so later ones stay in the payload.
					String type = i < 0 ? null : data.substring(0, i);
					data = i < 0 ? null : data.substring(i + 1);
					if (i < 0) {
						notifyFailure(task, ErrorCode.EMPTY);
					} else if (checkText(task.data, task)) {
						FeedbackPbWriter.generatePBFromText(type, data,
								task.options, dst);
						saveRecord(task, fileName, false);
						cleanupCache();
					}
				} else if (task.dataType == DataType.File) {
					File file = new File(task.data);
					if (checkFile(file, task)) {
						FeedbackPbWriter.generateFromFiles(file, task.options,
								dst);
						saveRecord(task, fileName, true);
						cleanupCache();
					}
				} else {
					File folder = new File(task.data);
					if (checkFolder(folder, task)) {
						FeedbackPbWriter.generateFromFiles(folder, task.options,
								dst);
						saveRecord(task, fileName, true);
						cleanupCache();
					}
				}

				if (isLastDumpFile) {
					PerfCache.getInstance(context).add(dst.getAbsolutePath());
				}
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				notifyFailure(task, ErrorCode.FILE_NOT_FOUND);
				failPending(ErrorCode.FILE_NOT_FOUND);

				if (dst.exists()) {
					dst.delete();
				}
				break;
			} catch (IOException e) {
				e.printStackTrace();
				notifyFailure(task, ErrorCode.IO_ERROR);
				failPending(ErrorCode.IO_ERROR);

				if (dst.exists()) {
					dst.delete();
				}
				break;
			}
		}
		finishRun();
	}

	/**
	 * One queued request: the token returned to the caller plus everything addTask received.
	 */
	static class AddTask {
		String token;
		DataType dataType;
		String data;
		RequestOptions options;
		AddResultCallback callback;
	}
}
