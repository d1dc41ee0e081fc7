' Prints the load of each processor, then of all of them (the _Total instance), one per line.
Set objWMIService = GetObject("winmgmts:\\.\root\cimv2")
Set colItems = objWMIService.ExecQuery("Select * from Win32_PerfFormattedData_PerfOS_Processor")
For Each objItem in colItems
    Wscript.Echo "PercentProcessorTime: " & objItem.PercentProcessorTime
Next
