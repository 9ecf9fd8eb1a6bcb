package io.toro.martini.command.ffd;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

/**
 * Interface for interacting with Martini's coder API, and specifically for generating flat file descriptors using
 * Excel spreadsheet definitions
 */
public interface FlatFileDescriptorGeneratorApi {

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // FFD generation
  ////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Generate a flat file descriptor file from a stream containing an input Excel spreadsheet, blocking the current
   * thread until the file is received. The descriptor will be returned as a string. This is a wrapper around
   * {@link #generateFromExcelSpreadsheetAsync(InputStream, ExcelConfig)} which blocks
   * until the call completes.  If the calling thread is interrupted while blocked, it will return immediately, logging
   * a message at DEBUG level. If any other exception occurs, it will return immediately, and will log a message at
   * DEBUG level, unless the caught exception is assignable to {@link io.toro.martini.ApiServiceException}, in which
   * case that exception will be re-thrown.
   *
   * @param inputStream Stream containing the input Excel document
   * @param excelConfig Excel configuration details about the input spreadsheet
   * @return FFD contents
   */
  String generateFromExcelSpreadsheet(InputStream inputStream, ExcelConfig excelConfig);

  /**
   * Generate a flat file descriptor from a stream containing an input Excel spreadsheet, asynchronously. This method
   * returns immediately, and the flat file descriptor will be returned when it's available. The descriptor will be
   * returned as a string, nested within a future.
   *
   * @param inputStream Stream containing the input Excel document
   * @param excelConfig Excel configuration details about the input spreadsheet
   * @return Future referencing the FFD contents
   */
  CompletableFuture<String> generateFromExcelSpreadsheetAsync(InputStream inputStream, ExcelConfig excelConfig);
}
