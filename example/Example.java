import io.toro.martini.ApiServiceException;
import io.toro.martini.command.ffd.DefaultFlatFileDescriptorGeneratorApi;
import io.toro.martini.command.ffd.ExcelConfig;
import io.toro.martini.database.redis.DefaultRedisDatabaseApi;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Generates a flat file descriptor from sample.xlsx and sends one Redis message, through the
 * stand-ins in stubs/ (or a platform server at the address given as the first argument).
 */
public class Example {

  public static void main(String[] args) throws Exception {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(args.length > 0 ? args[0] : "http://127.0.0.1:8180/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .build();
    DefaultFlatFileDescriptorGeneratorApi ffd = new DefaultFlatFileDescriptorGeneratorApi(retrofit,
        (response, error) -> new ApiServiceException("Request failed: " + response, error));
    DefaultRedisDatabaseApi redis = new DefaultRedisDatabaseApi(retrofit,
        (response, error) -> new ApiServiceException("Request failed: " + response, error));

    try (InputStream workbook = Files.newInputStream(Path.of("example", "sample.xlsx"))) {
      System.out.print(ffd.generateFromExcelSpreadsheet(workbook, ExcelConfig.builder().build()));
    }
    System.out.println("subscribers: " + redis.sendString("default", "example", "hello from the example"));
  }
}
