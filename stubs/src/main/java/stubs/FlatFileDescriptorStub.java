package stubs;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Stand-in for the platform's flat file descriptor generator. It reads the posted workbook and
 * answers a descriptor in this stand-in's own plain format: the start row names the fields, and
 * each field's width is the longest text of its column from that row on.
 *
 * <pre>
 * descriptor sheet=1 startRow=1 records=2
 * field name 5
 * field age 3
 * </pre>
 */
final class FlatFileDescriptorStub {

  void register(PlatformStub stub) {
    stub.route("POST", "/coder-api/command/core/gloop/generateFfdFromExcel", request -> {
      int sheetNumber = Integer.parseInt(request.query().getOrDefault("sheet", "1"));
      int startRow = Integer.parseInt(request.query().getOrDefault("startRow", "1"));
      Workbook workbook;
      try {
        workbook = WorkbookFactory.create(new ByteArrayInputStream(request.body()));
      }
      catch (Exception e) {
        return PlatformStub.Reply.text(400, "not a workbook: " + e.getMessage());
      }
      try (workbook) {
        if (sheetNumber < 1 || sheetNumber > workbook.getNumberOfSheets() || startRow < 1) {
          return PlatformStub.Reply.text(400, "no sheet " + sheetNumber + " or row " + startRow);
        }
        return PlatformStub.Reply.text(200, describe(workbook.getSheetAt(sheetNumber - 1), sheetNumber, startRow));
      }
    });
  }

  private static String describe(Sheet sheet, int sheetNumber, int startRow) {
    DataFormatter formatter = new DataFormatter();
    List<String> names = new ArrayList<>();
    List<Integer> widths = new ArrayList<>();
    Row header = sheet.getRow(startRow - 1);
    if (header != null) {
      for (Cell cell : header) {
        String name = formatter.formatCellValue(cell).trim();
        names.add(name);
        widths.add(name.length());
      }
    }
    int records = 0;
    for (int r = startRow; r <= sheet.getLastRowNum(); r++) {
      Row row = sheet.getRow(r);
      if (row == null) {
        continue;
      }
      records++;
      for (int c = 0; c < names.size(); c++) {
        widths.set(c, Math.max(widths.get(c), formatter.formatCellValue(row.getCell(c)).length()));
      }
    }
    StringBuilder out = new StringBuilder("descriptor sheet=" + sheetNumber + " startRow=" + startRow
        + " records=" + records + "\n");
    for (int c = 0; c < names.size(); c++) {
      out.append("field ").append(names.get(c)).append(' ').append(widths.get(c)).append('\n');
    }
    return out.toString();
  }
}
