<#assign x = model.instanceNumber>
/**
 * ${api}.c: SPI master driver for MSSP${x}, polled.
 * Generated from the configuration of its mode.
 */

#include <xc.h>
#include "${api}.h"
<#list model.initializers as init>

/**
 * ${init.name}<#if init.comment?has_content>: ${init.comment}</#if>
 * SPI clock: ${init.getAdditionalSettingOption("frequency")!""}
 */
void ${api}_${init.name}(void)
{
<#list init.registerValues as register, value>
    ${register} = ${value};
</#list>
}
</#list>

uint8_t ${api}_Exchange8bit(uint8_t data)
{
    SSP${x}BUF = data;
    while (!SSP${x}STATbits.BF)
    {
    }
    return SSP${x}BUF;
}
