/*
 * Issues register numbers from named integer counter rows read through RowLockMapper inside a
 * transaction. getNextFoszam takes the next main number for the current year and always starts its
 * sub number at 1. getNextAlszam advances the sub number of a given year and main number. Each
 * counter row is created on first use, then incremented and written back.
 */
package hu.briletix.winpa.service.iktatoszam;

import java.time.Year;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class IktatoszamService {

    @Autowired
    RowLockMapper rowLockMapper;

    @Transactional
    public Iktatoszam getNextFoszam() {
        Iktatoszam iktatoszam = new Iktatoszam();
        iktatoszam.setEv(getYear());
        iktatoszam.setAlszam(1);
        final String name = "iktatoszam_" + iktatoszam.getEv();
        Integer last_value = rowLockMapper.lockRow(name);
        // A year's first call seeds the row with 0, so the first main number issued is 1.
        if(last_value == null) {
            last_value = 0;
            rowLockMapper.createRow(name, last_value);
        }
        last_value++;
        rowLockMapper.updateRow(name, last_value);
        iktatoszam.setFoszam(last_value);
        return iktatoszam;
    }

    @Transactional
    public void getNextAlszam(Iktatoszam iktatoszam) {
        final String name = String.format("iktatoszam_%d_%d", iktatoszam.getEv(), iktatoszam.getFoszam());
        Integer last_value = rowLockMapper.lockRow(name);
        // A missing sub counter starts at 1, so the first call yields 2, which follows the 1 set
        // by getNextFoszam.
        if(last_value == null) {
            last_value = 1;
            rowLockMapper.createRow(name, last_value);
        }
        last_value++;
        rowLockMapper.updateRow(name, last_value);
        iktatoszam.setAlszam(last_value);
    }

    private int getYear() {
        return Year.now().getValue();
    }
}
